/*
 * Asks each screen held in the activity's screens to refresh, one after another.
 */
package com.dorderio.app.activity

import androidx.core.util.forEach

suspend fun TemplateAutomationActivity.refreshScreens() {
    screens.forEach { _, screen ->
        screen.refresh()
    }
}
