/*
 * Gathers removals for fragments tagged screen.name_0, screen.name_1 and onward, stopping at the
 * first missing index, then commits them all in one synchronous transaction.
 */
package com.dorderio.core.activity

import android.util.Log
import com.dorderio.core.base.Page
import com.dorderio.core.base.popBackStackInclusive
import com.dorderio.core.util.ErrorReporter
import java.util.concurrent.CancellationException

/**
 * Removes all fragments tagged with [screen]'s name and an index, popping the back stack at the first tagged entry.
 */
internal class RemoveScreenFragments(val screen: Page) {
    fun removeScreenFragments(doWhenRunning: ToolbarActivity) {
        val ft = doWhenRunning.supportFragmentManager.beginTransaction()

        var i = 0
        var tag = ""
        var backStackPopped = false
        var anyFragmentFound = false
        // Probes index 0 first and post-increments i. With screen.name HOME and only HOME_0 and
        // HOME_1 present, the lookup for HOME_2 ends the loop, but a missing HOME_0 ends it at
        // once.
        var fragment = doWhenRunning.supportFragmentManager.findFragmentByTag(("${screen.name}_${i++}".also { tag = it }))

        while (true) {
            if (fragment == null) {
                if (anyFragmentFound) {
                    try {
                        // Runs only if at least one fragment was found, so an empty transaction is
                        // never committed; commitNow applies the removals before returning.
                        ft.commitNow()
                    } catch (t: Throwable) {
                        when (t) {
                            is CancellationException -> throw t
                            is IllegalStateException -> {
                                // An IllegalStateException is logged as a warning and swallowed;
                                // cancellation and other throwables propagate.
                                ErrorReporter.log(Log.WARN, t)
                            }
                            else -> throw t
                        }
                    }
                }

                break
            }

            anyFragmentFound = true

            // Only the first fragment whose tag also names a back stack entry triggers the pop;
            // after that, later tags skip the search.
            if (!backStackPopped) {
                doWhenRunning.supportFragmentManager.backStackEntryCount.let {
                    val removedStackFrom = (0 until it).firstOrNull {
                        doWhenRunning.supportFragmentManager.getBackStackEntryAt(it).name == tag
                    }

                    if (removedStackFrom != null) {
                        doWhenRunning.supportFragmentManager.popBackStackInclusive(tag)
                        backStackPopped = true
                    }
                }
            }

            ft.remove(fragment)
            fragment = doWhenRunning.supportFragmentManager.findFragmentByTag(("${screen.name}_${i++}".also { tag = it }))
        }
    }
}
