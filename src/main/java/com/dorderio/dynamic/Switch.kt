/*
 * Switch that swaps its thumb, track and text colors for the context's whitelabel color. Each
 * constructor tints it through applyWhitelabel, and onAttachedToWindow tints it again. Both paths
 * pass the current tint lists as the originals and write the results back through setter lambdas.
 * The tint lists are only touched on API 23 (M) and newer, so older releases pass null and the
 * setters do nothing.
 */
package com.dorderio.dynamic

import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.util.AttributeSet
import com.dorderio.core.base.whitelabelColor
import com.dorderio.core.util.addAlpha
import com.dorderio.core.util.applyWhitelabelThumb
import com.dorderio.core.util.applyWhitelabelTrack
import com.dorderio.core.util.isCompatibleColor
import com.pspdfkit.ui.LocalizedSwitch

@Suppress("LeakingThis")
open class Switch : LocalizedSwitch {
    constructor(context: Context) : super(context) {
        applyWhitelabel(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyWhitelabel(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyWhitelabel(context)
    }

    override fun setTextColor(color: Int) {
        val wlColor = context?.whitelabelColor
        // Whitelabel color keeps the alpha of the requested color
        val accent: Int? = wlColor?.let { wlColor ->
            if (wlColor.isCompatibleColor(color))
                // ushr keeps the alpha byte unsigned: 0x80FF0000 ushr 24 gives 0x80 (128), where
                // shr would give a negative value.
                wlColor.addAlpha(color ushr 24)
            else {
                // If there is no whitelabel color, or it is not compatible, the requested color is
                // used unchanged.
                null
            }
        }

        if (accent != null)
            super.setTextColor(accent)
        else
            super.setTextColor(color)
    }

    fun applyWhitelabel(context: Context) {
        // thumbTintList exists only from API 23, so older releases pass null as the original thumb
        // color.
        val originalThumbColor = if (SDK_INT < Build.VERSION_CODES.M) null else thumbTintList

        // The track is only tinted when the thumb was tinted
        if (applyWhitelabelThumb(this, context, originalThumbColor) {
            if (SDK_INT >= Build.VERSION_CODES.M)
                thumbTintList = it
        })
            // trackTintList is read only on API 23 and newer; otherwise the track helper gets
            // null.
            applyWhitelabelTrack(this, context, 0.54f, if (SDK_INT >= Build.VERSION_CODES.M) trackTintList else null) {
                if (SDK_INT >= Build.VERSION_CODES.M)
                    trackTintList = it
            }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val originalThumbColor = if (SDK_INT < Build.VERSION_CODES.M) null else thumbTintList

        // Once attached, the thumb is tinted again through the helper overload that takes no
        // context.
        if (applyWhitelabelThumb(this, originalThumbColor) {
            if (SDK_INT >= Build.VERSION_CODES.M)
                thumbTintList = it
        })
            applyWhitelabelTrack(this, context, 0.54f, if (SDK_INT >= Build.VERSION_CODES.M) trackTintList else null) {
                if (SDK_INT >= Build.VERSION_CODES.M)
                    trackTintList = it
            }
    }
}
