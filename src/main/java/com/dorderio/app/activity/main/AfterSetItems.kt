/*
 * Redraws the recycler only when emptiness changed, then always refreshes items.
 */
package com.dorderio.app.activity.main

fun SchedulePostActivity.afterSetItems(wasEmpty: Boolean) {
    if (wasEmpty != isEmpty()) updateRecycler()

    refreshItems()
}
