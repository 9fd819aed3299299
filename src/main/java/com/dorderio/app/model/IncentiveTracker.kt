package com.dorderio.app.model

import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.userPreferences

/** Records the incentive steps the user reached: once each, in the user's preferences and as an event. */
object IncentiveTracker {
    private const val KEY_REACHED = "prefsKeyIncentivesReached"

    fun track(incentive: Incentive) {
        val reached = userPreferences.getStringSet(KEY_REACHED, null).orEmpty()
        if (incentive.name in reached)
            return
        userPreferences.edit().putStringSet(KEY_REACHED, reached + incentive.name).apply()
        Analytics.track("Incentive", mapOf("step" to incentive.name.lowercase()))
    }
}
