package com.dorderio.core.fragment

import android.graphics.drawable.Drawable

/** A choice shown as an icon and a title, given as resources or as values (an [OptionItem] of the option lists). */
interface IconTitleItem : OptionItem {
    override val titleId: Int?
    override val iconId: Int?
    override val contentDescription: String?
    override val icon: Drawable?
    override val title: String?
}
