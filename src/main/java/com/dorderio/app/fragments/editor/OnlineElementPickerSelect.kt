/*
 * Runs when the license dialog is accepted: it stores the time the license was shown under a
 * preferences key, then selects the item at its view and position.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface
import android.view.View
import com.dorderio.app.model.MediaItem
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.putLong

class OnlineElementPickerSelect(
    private val timeShownLicense: Long,
    private val picker: OnlineElementPicker,
    private val item: MediaItem,
    private val view: View,
    private val position: Int
) {
    operator fun invoke(dialog: DialogInterface) {
        getUserPreferences().putLong("prefsKeyTimeAcceptedShutterstockLicense", timeShownLicense)

        picker.selectItem(item, view, position)
    }
}
