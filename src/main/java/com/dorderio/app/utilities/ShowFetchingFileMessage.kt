/*
 * Shows a fetching-file message naming the file, skipped when the activity is not shown.
 */
package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.formatString
import com.dorderio.pdf.R

fun ToolbarActivity.showFetchingFileMessage(name: String) {
  if (isShownNow())
    showMessage(formatString(R.string.fetching_file_s, name))
}
