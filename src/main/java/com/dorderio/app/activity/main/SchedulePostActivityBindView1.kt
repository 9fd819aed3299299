/*
 * Returns a deferred view lookup by id that throws if the view is missing.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

fun <TV: View> SchedulePostActivityBindView1(thisBind: Activity, id: Int): () -> TV =
        { thisBind.findViewById<TV>(id)!! }
