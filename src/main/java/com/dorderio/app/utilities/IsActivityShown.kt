/*
 * Yields true only when the referenced activity exists and is currently shown.
 */
package com.dorderio.app.utilities

fun ScheduledImport.isActivityShown() = activityRef.get()?.isShownNow() == true
