package com.dorderio.app.utilities.test

import android.view.MenuItem
import android.view.View
import androidx.core.view.MenuItemCompat

/**
 * A handle UI tests find a control by: the content description set on a view or menu item. The
 * key is the object's path under this package ("videoPicker.button.gallery") unless one is given.
 */
abstract class TestKey(private val givenKey: String? = null) {

    open val baseKey: String
        get() = givenKey ?: javaClass.name.removePrefix(javaClass.`package`!!.name + ".").replace('$', '.')

    open val key: String
        get() = baseKey

    open fun set(view: View?) {
        view?.contentDescription = key
    }

    open fun set(item: MenuItem?) {
        item?.let { MenuItemCompat.setContentDescription(it, key) }
    }
}
