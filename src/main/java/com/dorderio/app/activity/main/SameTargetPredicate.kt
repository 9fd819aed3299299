/*
 * Predicate matching any SchedulePost equal to the given target.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.SchedulePost

private class SameTargetPredicate(private val target: SchedulePost) : (SchedulePost) -> Boolean {
    override fun invoke(it: SchedulePost) = it == target
}
