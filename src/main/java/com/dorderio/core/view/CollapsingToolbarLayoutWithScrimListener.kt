package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout

/** A collapsing toolbar that tells [setScrimListener]'s listener when its scrim shows (collapsed) or hides. */
class CollapsingToolbarLayoutWithScrimListener @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CollapsingToolbarLayout(context, attrs, defStyleAttr) {
    private var scrimListener: ((Boolean) -> Unit)? = null
    private var scrimShown: Boolean? = null

    fun setScrimListener(listener: ((shown: Boolean) -> Unit)?) {
        scrimListener = listener
    }

    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        super.setScrimsShown(shown, animate)
        // Told only on a change, as the layout sets the scrims on every offset change.
        if (scrimShown != shown) {
            scrimShown = shown
            scrimListener?.invoke(shown)
        }
    }
}
