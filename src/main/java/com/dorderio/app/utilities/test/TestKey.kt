package com.dorderio.app.utilities.test

import android.view.View

/**
 * The name UI tests find a view by: the key object's path below this package ("popup.button.cancel"
 * for popup.button.cancel), set as the view's content description.
 */
open class TestKey(private val keyOverride: String? = null) {

    open val key: String
        get() = keyOverride ?: javaClass.name.removePrefix(TestKey::class.java.`package`!!.name + ".").replace('$', '.')

    /** A null view is ignored. */
    open fun set(view: View?) {
        view?.contentDescription = key
    }
}
