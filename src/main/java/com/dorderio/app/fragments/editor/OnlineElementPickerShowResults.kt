package com.dorderio.app.fragments.editor

import com.dorderio.app.model.MediaItem

/** The elements of a fetched page as [picker] shows them. */
class OnlineElementPickerShowResults(private val picker: OnlineElementPicker, private val items: List<MediaItem>) {
    operator fun invoke(): List<MediaItem> = items
}
