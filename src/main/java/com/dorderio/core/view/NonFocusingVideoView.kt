/*
 * A video view built through every FixedVideoView constructor overload that calls
 * setFocusability(false) on itself during initialization, before any caller can use it.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import com.dorderio.core.util.setFocusability
import kotlin.jvm.JvmOverloads

class NonFocusingVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FixedVideoView(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Makes this view non-focusable.
     */
    init {
        this.setFocusability(false)
    }
}
