/*
 * Wraps FetchData.loadAssets for the held activity as one suspending call.
 */
package com.dorderio.app.activity

class TemplateAutomationLoadAssets(private val activity: TemplateAutomationActivity) {

    suspend fun invokeLoadAssets() = TemplateAutomationActivity.FetchData.loadAssets(activity)
}
