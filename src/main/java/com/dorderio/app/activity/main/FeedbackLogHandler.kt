/*
 * Sends a feedback report that carries a log written to an html file. When that file exceeds 0.5
 * MB, the user is asked first whether to attach it. The sender is built from the activity, reason,
 * optional error and an identifier for the current page.
 */
package com.dorderio.app.activity.main

import android.text.format.Formatter
import com.dorderio.pdf.R
import com.dorderio.app.utilities.createFile
import com.dorderio.app.utilities.fileSizeMb
import com.dorderio.core.util.log
import com.dorderio.core.base.format
import com.dorderio.core.base.getString
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.alert

internal class FeedbackLogHandler(
  private val activity: EdgelessEditorActivity,
  private val reason: String,
  private val error: Throwable?
) {
  fun handleLogJson(logJsonString: String) {
    log("log_info it: $logJsonString")
    // currentPage - 1 is used as a list index. The page number itself is used when the project,
    // the page at that index or its id is missing.
    val backStack = activity.project?.pages?.getOrNull(activity.currentPage - 1)?.id
      ?: activity.currentPage
    val feedbackReportSender = FeedbackReportHandler(FeedbackRequest(activity, reason, error), backStack)
    val logFile = createFile(logJsonString, "html")
    val sizeString = Formatter.formatShortFileSize(activity, logFile.length())
    // Above 0.5 MB the user chooses: Yes attaches the file, and No sends the report with null
    // instead.
    if (logFile.fileSizeMb > 0.5)
      showDialog(
        alert(
          activity,
          format(R.string.would_you_like_to_attach_the_design_info_incurring_s_q, sizeString),
          getString(R.string.attach_design_info_q)
        ) {
          positiveButton(R.string.yes) {
            feedbackReportSender.sendFeedbackReport(logFile)
          }
          negativeButton(R.string.no) {
            feedbackReportSender.sendFeedbackReport(null)
          }
        }
      )
    else feedbackReportSender.sendFeedbackReport(logFile)
  }
}
