/*
 * Dialog callback that calls executeDelete with its default arguments, unless a delete is already
 * in progress on the activity.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal class DeleteAccountListener(private val activity: SettingsActivity) : (@ParameterName("it") DialogInterface) -> Unit {
            override fun invoke(it: DialogInterface) {
                if (!activity.isDeleteInProgress)
                    activity.executeDelete()
            }

}
