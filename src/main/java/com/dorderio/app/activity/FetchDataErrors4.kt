package com.dorderio.app.activity

class FetchDataErrors4(private val activity: TemplateAutomationActivity) {

    /**
     * Bound call to loadAssets for this activity, run inside a coroutine.
     */
    suspend fun invokeLoadAssets() = TemplateAutomationActivity.FetchData1.loadAssets(activity)
}
