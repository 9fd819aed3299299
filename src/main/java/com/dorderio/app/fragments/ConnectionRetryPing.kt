/*
 * Continues a retry after its first ping. A null result stops with a connection toast. Otherwise
 * the app's server is pinged, and only if that answers and the screen is alive is the original
 * creation repeated with its stored position, template id, premium flag and action. A null server
 * reply sends the user to support with the dialog's reason.
 */
package com.dorderio.app.fragments

import com.dorderio.pdf.R
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.toEncodedHtml
import com.dorderio.core.base.string
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.log
import com.dorderio.core.util.toast
import com.dorderio.app.utilities.contactSupport

class ConnectionRetryPing(private val handler: RetryClickHandler) {

    /**
     * Pings Google to tell whether the device is online at all, then pings the app's own server before trying again.
     */
    fun onPingResult(q: ApiResponse<String>) {
        with(handler.dialog.creation.templates) {
            log("www.google.com ping ${q.status}: ${q.result.toEncodedHtml()}")

            if (q.result == null) {   // No internet connection
                toast(R.string.please_check_your_connection)
                hideProgress()
            } else {
                // Setting dialogShowing in this callback means a repeated 404 in
                // ProjectCreationResult goes to support rather than opening another dialog.
                FirestarterK<String>(endpoint = "", env = "https://studio.example", completion = { q ->
                    log("studio.example ping ${q.status}: ${q.result.toEncodedHtml()}")

                    dialogShowing = true

                    if (q.result == null) {   // No access to the app's servers
                        activity?.contactSupport(handler.dialog.reason, string(R.string.please_check_your_connection))
                        hideProgress()
                    } else if (isAlive()) {
                        with (handler.dialog.creation) { templates.createProjectWithTemplateAndDo(position, templateId, premium, action) }
                    }
                })
            }
        }
    }
}
