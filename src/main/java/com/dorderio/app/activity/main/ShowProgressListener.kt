/*
 * Marks a page save as started by setting isSavingPage and storing the current network status for
 * NetworkStatusListener to compare later. It then closes any network error dialog and shows the
 * progress overlay.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.dorderio.pdf.R

import com.dorderio.core.base.fadeIn
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.networkStatus

import org.json.JSONArray
import org.json.JSONObject

internal class ShowProgressListener(
    private val activity: EdgelessEditorActivity
) : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        showProgress(p1, p2, p3)
    }

    private fun showProgress(jo: JSONObject?, ja: JSONArray?, id: String?) {
        activity.isSavingPage = true
        activity.status = networkStatus(activity)

        activity.networkErrorDialog?.dismissSafely()

        // The fade-in and indeterminate bar are applied only when the overlay isn't already
        // visible, so repeated calls skip them.
        activity.findViewById<FrameLayout>(R.id.flProgress).let { fl ->
            if (fl.visibility != View.VISIBLE) {
                activity.findViewById<FrameLayout>(R.id.flProgress).fadeIn()
                activity.findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true
            }
        }

        // showMessage runs only in the foreground.
        if (!activity.isInBackground())
            activity.showMessage()
    }

}
