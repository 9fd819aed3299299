package com.dorderio.core.base

import android.app.Activity
import java.lang.ref.WeakReference

/** Activities created and not yet destroyed, and started and not yet stopped (kept by SessionListener). */
var createdActivities = 0
var startedActivities = 0
val activityCount: Int get() = createdActivities
val startedActivityCount: Int get() = startedActivities

private var currentActivityRef: WeakReference<Activity>? = null
private var resumedActivityRef: WeakReference<Activity>? = null

/** The activity created or started last, while it exists. */
val currentActivity: Activity? get() = currentActivityRef?.get()

/** The activity in the foreground, null while none is resumed. */
val resumedActivity: Activity? get() = resumedActivityRef?.get()

fun activityCreated(activity: Activity) {
    currentActivityRef = WeakReference(activity)
}

fun activityResumed(activity: Activity) {
    currentActivityRef = WeakReference(activity)
    resumedActivityRef = WeakReference(activity)
}

fun activityPaused(activity: Activity) {
    if (resumedActivityRef?.get() === activity) resumedActivityRef = null
}
