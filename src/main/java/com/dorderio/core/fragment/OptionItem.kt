package com.dorderio.core.fragment

import android.graphics.drawable.Drawable

/** An entry of an options list: a title (text or resource) and an icon (drawable or resource). */
interface OptionItem {
    val title: CharSequence? get() = null
    val titleId: Int? get() = null
    val icon: Drawable? get() = null
    val iconId: Int? get() = null
    val contentDescription: String? get() = null
}
