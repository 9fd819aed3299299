package com.dorderio.app.activity.main

import android.text.format.Formatter
import com.dorderio.pdf.R
import lib.common.app.util.LogFiles
import lib.common.app.util.LogFiles.fileSizeMb
import lib.common.core.base.Utils
import lib.common.core.ui.UiHelpers

private class FeedbackLogHandler(
  private val activity: EdgelessEditorActivity,
  private val reason: String,
  private val t: Throwable?
) {
  fun handleLogJson(logJsonString: String) {
    LogFiles.log("log_info it: $logJsonString")
    // Page list index is 1-based, hence currentPage - 1. If the page list or that page is missing,
    // the page number itself is sent instead of a back stack.
    val backStack = activity.pages?.pageList()?.getOrNull(activity.currentPage - 1)?.backStack
      ?: activity.currentPage
    val feedbackReportSender = FeedbackReportSender(reason, t, backStack)
    val logFile = LogFiles.createFile(logJsonString, "html")
    val sizeString = Formatter.formatShortFileSize(activity, logFile.length())
    // Only logs over 0.5 MB ask before attaching. Smaller logs are always attached without a
    // prompt.
    if (logFile.fileSizeMb > 0.5)
      UiHelpers.showDialog(
        UiHelpers.alert(
          activity,
          Utils.format(R.string.would_you_like_to_attach_the_design_info_incurring_s_q, sizeString),
          Utils.getString(R.string.attach_design_info_q)
        ) {
          positiveButton(R.string.yes) {
            feedbackReportSender.sendFeedbackReport(logFile)
          }
          // Declining still sends the report, just without the log file.
          negativeButton(R.string.no) {
            feedbackReportSender.sendFeedbackReport(null)
          }
        }
      )
    else feedbackReportSender.sendFeedbackReport(logFile)
  }
}
