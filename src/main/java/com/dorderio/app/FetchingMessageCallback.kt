/*
 * Replaces the message of the activity's current progress dialog with the fetching text, formatted
 * with the passed string; when progressDialog is null nothing changes.
 */
package com.dorderio.app

import com.dorderio.core.base.formattedString
import com.dorderio.core.util.setProgressMessageText
import com.dorderio.pdf.R

object FetchingMessageCallback : (FileConversionActivity, String) -> Unit {
    override fun invoke(activity: FileConversionActivity, it: String) {
        showFetchingMessage(activity, it)
    }

    private fun showFetchingMessage(activity: FileConversionActivity, it: String) {
        activity.progressDialog?.setProgressMessageText(formattedString(R.string.fetching_file_s, it))
    }
}
