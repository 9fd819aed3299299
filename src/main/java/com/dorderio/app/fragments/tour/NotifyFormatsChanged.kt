/*
 * Reports a format change by sending the command event, then tracking the formats map in
 * analytics, then moving setup on to the app theme screen.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.DialogScreen
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.Analytics
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.notifyFormatsChanged(setupFormats: SetupFormats, formats: Map<String, String>) {
  Event("cmdNotifyFormatsChanged").send()
  Analytics.track("setup_formats", formats)
  setupFormats.showScreen(DialogScreen.SETUP_APP_THEME)
}
