/*
 * Returns the AppTask list from the context's activity manager.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.activityManager

fun foreignAppTasks(context: Context) = context.activityManager.appTasks
