package com.dorderio.app.activity.main

import com.dorderio.app.utilities.isSignedIn

import org.json.JSONArray
import org.json.JSONObject

internal class LoadingStateListener(
    private val activity: EdgelessEditorActivity
) : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        showLoadingAndUpdateState(p1, p2, p3)
    }

    private fun showLoadingAndUpdateState(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        // The loading progress is skipped when TEST_hasBeenTested is set.
        if (!activity.TEST_hasBeenTested)
            activity.showProgress(com.dorderio.pdf.R.string.loading)

        // After loading, a signed-in user with a stored backup pushes it. Otherwise the remote
        // backup is polled.
        // The editor runs this after the load with runOnEditor; the backup not yet sent is
        // its editedPages, pushed with performSave, and the remote copy is read again with refetchProject.
        activity.runOnEditor {
            if (isSignedIn && activity.editedPages.isNotEmpty())
                activity.performSave()
            else
                activity.refetchProject(true)
        }
    }

}
