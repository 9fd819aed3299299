/*
 * Shows a snackbar saying the request could not be processed, then ends the refresh through
 * finishRefresh.
 */
package com.dorderio.app.fragments.template

import com.dorderio.core.util.snackbar
import com.dorderio.pdf.R

internal suspend fun GeneratedTemplates.fetchItemsFailure() {
    snackbar(R.string.we_could_not_process_your_request_at_this_time)
    finishRefresh()
}
