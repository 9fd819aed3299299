package com.dorderio.app.utilities

import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.app.network.ApiResponse2
import com.dorderio.core.base.resString
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R
import org.json.JSONObject

fun showCreateDesignFailure(apiResponse2: ApiResponse2<JSONObject>, fragment: Fragment, reason: String) {
    // Both branches hide progress first; success shows a support dialog, failure shows a snackbar.
    if (apiResponse2.success) {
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
