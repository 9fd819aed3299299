/*
 * Callback that, when isHuawei reports true, runs the activity's Huawei click handler and returns
 * true, and otherwise returns false.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.isHuawei

class SettingsActivitySetupPreferencesHuaweiCheck(private val instance: SettingsActivity) : () -> Boolean {
    override fun invoke(): Boolean {
        return if (isHuawei()) { instance.handleHuaweiClick(); true} else false
    }
}
