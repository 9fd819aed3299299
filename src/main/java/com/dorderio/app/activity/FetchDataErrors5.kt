package com.dorderio.app.activity

class FetchDataErrors5(private val activity: TemplateAutomationActivity) {

    /**
     * Bound call to loadUserDetails for this activity, run inside a coroutine.
     */
    suspend fun invokeLoadUserDetails() = TemplateAutomationActivity.FetchData1.loadUserDetails(activity)
}
