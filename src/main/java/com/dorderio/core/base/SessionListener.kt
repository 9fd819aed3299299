/*
 * Detects when the app moves between foreground and background from activity lifecycle callbacks,
 * logs each move with the network status and reports it to Config.tracker when one is set.
 * Starting the first activity counts as a return to the foreground if the app was marked as
 * background or the last stop was more than minTimeInBackground ago. Stopping the last activity
 * stamps the time and schedules a delayed check. That check marks the app as background only if
 * nothing was started in the meantime. appWasInBackground and lastRunningActivitiesReset are
 * shared between the start and stop paths.
 */
package com.dorderio.core.base

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.activityScope
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.mainContext
import com.dorderio.core.util.networkStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SessionListener : Config.SessionCallbacks {
    /**
     * Grace period in milliseconds: after a stop at 10000, a restart at 12000 fails the check
     * 13000 < 12000, while one at 14000 passes.
     */
    private val minTimeInBackground = 3000L
    /**
     * Starts as true so the first activity start is reported as a foreground entry.
     */
    private var appWasInBackground = true
    private var lastRunningActivitiesReset = 0L

    // The activity counts are kept by the listener the app registers: it counts from its start.
    init {
        createdActivities = 0
        startedActivities = 0
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityCreated(activity)
        ++createdActivities
    }

    override fun onActivityDestroyed(activity: Activity) {
        createdActivities = activityCount - 1
    }

    override fun onActivityPaused(activity: Activity) {
        activityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        activityResumed(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        activityResumed(activity)

        ++startedActivities
        if (startedActivities > 1) { // Another activity is already started
            appWasInBackground = false
            Config.tracker?.trackScreen(activity.javaClass.name, activity)
        } else if (appWasInBackground || lastRunningActivitiesReset + minTimeInBackground < System.currentTimeMillis()) { // Coming to foreground
            appWasInBackground = false
            val applicationContext = activity.applicationContext
            activity.activityScope.launch(ioDispatcher) {
                ErrorReporter.log("APP IN FOREGROUND, network status ${networkStatus(applicationContext)}")
            }
            Config.tracker?.track(activity, true)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities = startedActivityCount - 1
        if (startedActivities == 0) { // Stopped to background
            lastRunningActivitiesReset = System.currentTimeMillis()
            // The delayed job uses only these captured values, not the activity itself.
            val hashCode = activity.hashCode()
            val applicationContext = activity.applicationContext
            ProcessLifecycleOwner.get().lifecycleScope.launch {
                delay(minTimeInBackground)
                // The count is read again after the delay, so a restart within the grace period
                // cancels the background report. The flag keeps a second pending check from
                // reporting twice.
                if (startedActivityCount != 0 || appWasInBackground)
                    return@launch // Back in foreground or already handled
                appWasInBackground = true
                ErrorReporter.log("APP IN BACKGROUND, network status ${networkStatus(applicationContext)}")
                // Only the tracker call runs on mainContext; the log line runs before the switch.
                withContext(mainContext) {
                    Config.tracker?.trackBackground(hashCode, applicationContext, true)
                }
            }
        }
    }
}
