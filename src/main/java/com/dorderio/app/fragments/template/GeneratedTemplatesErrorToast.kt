/*
 * Shows a request-failure toast on GeneratedTemplates, then ends its refresh.
 */
package com.dorderio.app.fragments.template

import com.dorderio.core.util.toast
import com.dorderio.pdf.R

internal fun GeneratedTemplates.showRequestError() {
    toast(R.string.we_could_not_process_your_request_at_this_time)
    finishRefresh()
}
