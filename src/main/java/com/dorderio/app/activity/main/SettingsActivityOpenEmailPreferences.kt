/*
 * Opens the e-mail preferences page in a WebContainerActivity for a result with request code 7002.
 * The URL is built from the stored e-mail token and user e-mail. In the company flow, the active
 * company's domain becomes a subdomain of the base URL; otherwise the base URL is used unchanged.
 * With no stored token, an error is shown instead.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.AppEnvironment
import com.dorderio.app.utilities.getActiveCompany
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.showError
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.util.newIntentForClass

/**
 * Opens the e-mail preferences page for the stored e-mail token, or reports an error if there is none.
 */
internal class SettingsActivityOpenEmailPreferences(
    private val activity: SettingsActivity,
) : (Map<String, Collection<String>>) -> Unit {
    override fun invoke(it: Map<String, Collection<String>>) {
        val token = getString(getDefaultPreferences(), "email_token")

        if (token.isNotEmpty()) {
            val serverUrl =
                if (isCompanyFlow) {
                    with(AppEnvironment) {
                        // Insert the company's subdomain right after the scheme
                        val components = baseUrl.split("://")
                        if (components.size < 2)
                            baseUrl
                        else
                            components[0] + "://" + getActiveCompany()?.domain + "." + components[1]
                    }
                } else {
                    AppEnvironment.baseUrl
                }

            // The path is appended without a separator, so serverUrl must already end with a
            // slash.
            activity.startActivityForResult(
                newIntentForClass(activity, WebContainerActivity::class.java,
                    Pair("text", "${serverUrl}email-preferences/$token/${getString(getDefaultPreferences(), "user_email")}?app=1")
                ),
                7002
            )
        } else {
            activity.showError()
        }
    }
}
