package com.dorderio.core.util

import android.content.res.ColorStateList
import android.widget.EditText
import androidx.core.view.ViewCompat
import com.dorderio.core.base.brandColor
import com.dorderio.core.base.isBrandedApp

/** Tints [editText]'s line with the brand colour in a branded (whitelabel) build, or in any build when [force]d. */
fun applyWhitelabelTo(editText: EditText, force: Boolean = false) {
    if (force || isBrandedApp)
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(editText.context.brandColor))
}
