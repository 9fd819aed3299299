/*
 * Shows the fetching-file message on the referenced activity without checking visibility; nothing
 * happens when it is gone.
 */
package com.dorderio.app.utilities

import com.dorderio.core.base.formatString
import com.dorderio.pdf.R

fun ScheduledImport.showFetchingMessage(name: String) {
  activityRef.get()?.showMessage(formatString(R.string.fetching_file_s, name))
}
