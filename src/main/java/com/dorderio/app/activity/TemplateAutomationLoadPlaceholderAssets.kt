/*
 * Wraps FetchData.loadPlaceholderAssets for the held activity as one suspending call.
 */
package com.dorderio.app.activity

class TemplateAutomationLoadPlaceholderAssets(private val activity: TemplateAutomationActivity) {

    suspend fun invokeLoadPlaceholderAssets() = TemplateAutomationActivity.FetchData.loadPlaceholderAssets(activity)
}
