/*
 * Switches the template screen to an error state: hides progress, shows the refresh button if the
 * layout has one, then shows the error.
 */
package com.dorderio.app.activity

import android.view.View
import com.dorderio.app.utilities.showError
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope

class FetchDataShowError(private val activity: TemplateAutomationActivity) {

    suspend fun invoke(scope: CoroutineScope) {
        activity.setProgressVisibility(View.GONE)
        activity.findViewById<View>(R.id.bRefresh)?.visibility = View.VISIBLE

        activity.showError()
    }
}
