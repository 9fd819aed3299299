package com.dorderio.app.activity

class FetchDataErrors6(private val activity: TemplateAutomationActivity) {

    /**
     * Bound call to loadPlaceholderAssets for this activity, run inside a coroutine.
     */
    suspend fun invokeLoadPlaceholderAssets() = TemplateAutomationActivity.FetchData1.loadPlaceholderAssets(activity)
}
