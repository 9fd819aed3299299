package com.dorderio.app

import android.app.Activity

/** The activity's class name as the lifecycle log shows it. */
fun activityName(activity: Activity): String = activity.javaClass.simpleName
