/*
 * Same check: false when the activity reference is empty or not resumed.
 */
package com.dorderio.app.utilities

fun ScheduledImport.isActivityResumedAgain() = activityRef.get()?.isResumedNow() == true
