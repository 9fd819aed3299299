/*
 * Wraps FetchData.loadUserDetails for the held activity as one suspending call.
 */
package com.dorderio.app.activity

class TemplateAutomationLoadUserDetails(private val activity: TemplateAutomationActivity) {

    suspend fun invokeLoadUserDetails() = TemplateAutomationActivity.FetchData.loadUserDetails(activity)
}
