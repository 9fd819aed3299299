/*
 * Handles activity lifecycle callbacks through Config.SessionCallbacks, and each callback logs its
 * event to Analytics. Activities whose class name starts with com.dorderio get the app's create,
 * destroy and support-check hooks, and other created activities initialise OneSignal instead. The
 * pausing flag links a pause to the session: a pause sets the flag and schedules Session.stop 500
 * ms later. A later create, start or resume clears the flag, so the delayed stop is skipped.
 */
package com.dorderio.app

import android.app.Activity
import android.os.Bundle
import com.android.billingclient.api.ProxyBillingActivity
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.OneSignalNotificationListener
import com.dorderio.app.utilities.Session
import com.dorderio.app.utilities.checkSupport
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.onAppActivityCreated
import com.dorderio.app.utilities.onAppActivityDestroyed
import com.dorderio.core.base.Config
import com.dorderio.core.base.runDelayed
import com.onesignal.OneSignal
import java.lang.ref.WeakReference

class ActivityLifecycleListener : Config.SessionCallbacks {

    /**
     * Cleared by create, start and resume, and read by the delayed task that onActivityPaused
     * schedules.
     */
    private var pausing = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        pausing = false

        Analytics.log("onActivityCreated: ${activityName(activity)}", "#0288D1")

        // Only the app's own activities get the app create hook. Every other activity goes to
        // OneSignal, which keeps it as its current activity.
        if (activity.javaClass.name.startsWith("com.dorderio"))
            activity.onAppActivityCreated()
        else {
            OneSignal.initWithContext(activity)
            OneSignal.getTags(OneSignalNotificationListener())
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Pausing ProxyBillingActivity neither sets the flag nor schedules a stop, so the session
        // keeps running while it is in front.
        if (activity.javaClass != ProxyBillingActivity::class.java) {
            pausing = true

            // Stop the session only if nothing resumed or started within the delay
            val activityRef = WeakReference(activity)
            runDelayed(500L) {
                if (pausing)
                    activityRef.get()?.let { Session.stop(it) }
            }
        }

        Analytics.log("onActivityPaused: ${activityName(activity)}", "#0288D1")
    }

    override fun onActivityResumed(activity: Activity) {
        pausing = false

        Session.resume(activity)

        Analytics.log("onActivityResumed: ${activityName(activity)}", "#0288D1")

        if (activity.javaClass.name.startsWith("com.dorderio")) {
            // Support is checked for every app activity except ForceUpdateActivity, and for
            // LandingActivity only when the user is not signed in.
            if ((activity !is LandingActivity || !isSignedIn) && activity !is ForceUpdateActivity)
                activity.checkSupport()

            Analytics.track("eventOnActivityResumed", EventParams.of("activity", activityName(activity)))
        }
    }

    override fun onActivityStarted(activity: Activity) {
        pausing = false

        Analytics.log("onActivityStarted: ${activityName(activity)}", "#0288D1")
    }

    override fun onActivityStopped(activity: Activity) {
        Analytics.log("onActivityStopped: ${activityName(activity)}", "#0288D1")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Analytics.log("onActivityDestroyed: ${activityName(activity)}", "#0288D1")

        if (activity.javaClass.name.startsWith("com.dorderio")) {
            activity.onAppActivityDestroyed()
        }
    }
}
