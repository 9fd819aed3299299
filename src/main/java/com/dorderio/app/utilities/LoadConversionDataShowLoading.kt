/*
 * Shows the activity's progress indicator with the localized loading text.
 */
package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R

fun showLoadingMessage(activity: ToolbarActivity) {
    activity.showProgress(activity.getString(R.string.loading))
}
