/*
 * Dialog callback that asks the settings activity for a deactivate-only delete, skipping the call
 * while a delete is already in progress.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal class DeactivateProfileListener(private val activity: SettingsActivity) : (@ParameterName("it") DialogInterface) -> Unit {
            override fun invoke(it: DialogInterface) {
                if (!activity.isDeleteInProgress)
                    activity.executeDelete(deactivateOnly = true)
            }

}
