/*
 * Handles acceptance of the license dialog by storing the time the license was shown under a user
 * preference key, then selecting the media item in the picker at its view and position.
 */
package com.dorderio.app.fragments.create

import android.content.DialogInterface
import android.view.View
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.putLong

internal class SelectAcceptLicense(
    private val timeShownLicense: Long,
    private val picker: OnlinePhotoPicker,
    private val item: Media,
    private val view: View,
    private val position: Int
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        acceptLicense(dialog)
    }

    private fun acceptLicense(dialog: DialogInterface) {
        getUserPreferences().putLong("prefsKeyTimeAcceptedShutterstockLicense", timeShownLicense)
        picker.select(item, view, position)
    }
}
