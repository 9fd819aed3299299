/*
 * Applies fetched items to the picker: null shows a fetch error, a refresh replaces the list and a
 * later page appends, and onRefreshFinished runs in every case.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.MediaItem
import com.dorderio.app.utilities.showFetchError

class OnlineElementPickerFetchItems(
    private val picker: OnlineElementPicker,
    private val refresh: Boolean
) {
    operator fun invoke(items: List<MediaItem>?) {
        if (items == null)
            picker.showFetchError()
        else if (refresh)
            picker.replaceItems(items)
        else
            picker.addItems(items)
        picker.onRefreshFinished()
    }
}
