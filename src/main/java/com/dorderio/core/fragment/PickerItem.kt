package com.dorderio.core.fragment

/** An entry of a picker: an option that may stand for an app (its [packageName]). */
interface PickerItem : OptionItem {
    val packageName: String? get() = null
}
