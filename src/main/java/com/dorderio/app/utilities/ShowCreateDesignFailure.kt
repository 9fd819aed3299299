package com.dorderio.app.utilities

import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.resString
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R
import org.json.JSONObject

fun showCreateDesignFailure(response: ApiResponse<JSONObject>, fragment: Fragment, reason: String) {
    // Both branches hide progress first; a network failure shows a support dialog, a server failure shows a snackbar.
    if (response.isNetworkError) {
        // A ScreenFragment hides its own progress; the dialog progress is hidden only when the
        // cast fails.
        fragment
            .let { it as? ScreenFragment }?.setProgressVisibility(View.GONE)
            ?: (fragment as? DialogScreenFragment)?.setDialogProgressVisibility(View.GONE)

        fragment.activity?.showSupportDialog(reason, resString(R.string.please_check_your_connection))
    } else {
        fragment
            .let { it as? ScreenFragment }?.setProgressVisibility(View.GONE)
            ?: (fragment as? DialogScreenFragment)?.setDialogProgressVisibility(View.GONE)

        fragment.activity?.snackbar(reason, messageRes = R.string.failed_to_create_project_from_template_please_contact_s)
    }
}

/** Shows or hides the progress of the screen's activity. */
fun ScreenFragment.setProgressVisibility(visibility: Int) = toolbarActivity()?.setProgressVisibility(visibility)

/** Shows or hides the dialog's own progress. */
fun DialogScreenFragment.setDialogProgressVisibility(visibility: Int) = setMainProgressVisibility(visibility)

/** A snackbar saying [messageRes] (naming support) with a button that writes to support about [reason]. */
fun android.app.Activity.snackbar(reason: String, @androidx.annotation.StringRes messageRes: Int) {
    val parent = (this as? com.dorderio.core.activity.ToolbarActivity)?.snackbarParentView() ?: findViewById(android.R.id.content) ?: return
    com.google.android.material.snackbar.Snackbar.make(parent, getString(messageRes, Constants.supportContact), com.google.android.material.snackbar.Snackbar.LENGTH_LONG)
        .setAction(getString(R.string.contact_s, Constants.supportContact)) { contactSupport(reason) }
        .show()
}
