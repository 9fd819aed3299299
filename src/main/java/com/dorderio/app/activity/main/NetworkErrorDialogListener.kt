/*
 * Handles the network error dialog's buttons. The neutral button finishes the activity's task
 * affinity and starts a new instance of the same activity class, and any other button does
 * nothing.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import android.content.Intent

internal class NetworkErrorDialogListener(
    private val activity: EdgelessEditorActivity,
    private val hadConnection: Boolean,
    private val hadWifi: Boolean,
    private val currentStatus: String?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which != DialogInterface.BUTTON_NEUTRAL)
            return

        // The original intent extras go along only when there was no connection before.
        val intent = Intent(activity, activity::class.java).apply {
            if (!hadConnection)
                activity.intent.extras?.let { putExtras(it) }
        }

        activity.finishAffinity()
        activity.startActivity(intent)
    }

}
