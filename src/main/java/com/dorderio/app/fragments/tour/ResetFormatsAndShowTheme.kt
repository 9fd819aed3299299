/*
 * Ends format committing by setting the progress visibility, clearing the committing flag, then
 * showing the app theme screen.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.DialogScreen
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.resetFormatsAndShowTheme(setupFormats: SetupFormats) {
  setupFormats.setProgressVisibility(8)
  setupFormats.committingFormats = false
  setupFormats.showScreen(DialogScreen.SETUP_APP_THEME)
}
