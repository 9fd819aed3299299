/*
 * Click handler that starts the suspending loadPdf in the activity's lifecycleScope. The coroutine
 * is cancelled when that lifecycle is destroyed.
 */
package com.dorderio.app.activity.main

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

private class ComboStringClick(
    private val activity: NotificationsActivity,
    private val conversionDataUrl: String
) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.lifecycleScope.launch {
            view.loadPdf(conversionDataUrl)
        }
    }
}
