package com.dorderio.core.fragment

import android.graphics.drawable.Drawable

/** A choice shown as an icon and a title, given as resources or as values. */
interface IconTitleItem {
    val titleId: Int?
    val iconId: Int?
    val contentDescription: String?
    val icon: Drawable?
    val title: String?
}
