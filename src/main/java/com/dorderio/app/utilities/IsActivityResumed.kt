/*
 * Yields true only when the referenced activity exists and is resumed now.
 */
package com.dorderio.app.utilities

fun ScheduledImport.isActivityResumed() = activityRef.get()?.isResumedNow() == true
