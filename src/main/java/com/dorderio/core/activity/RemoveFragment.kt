/*
 * Removes one fragment through a ToolbarActivity's fragment manager by queuing an asynchronous
 * commit.
 */
package com.dorderio.core.activity

import android.util.Log
import androidx.fragment.app.Fragment
import com.dorderio.core.util.ErrorReporter
import java.util.concurrent.CancellationException

internal class RemoveFragment(val fragment: Fragment) {
    fun removeFragment(doWhenRunning: ToolbarActivity) {
        try {
            doWhenRunning.supportFragmentManager.beginTransaction().remove(fragment).commit()
        } catch (t: Throwable) {
            when (t) {
                is CancellationException -> throw t
                is IllegalStateException -> {
                    // An IllegalStateException, such as one from committing after state was saved,
                    // is reported at error level and swallowed; everything else is rethrown.
                    ErrorReporter.log(Log.ERROR, t)
                }
                else -> throw t
            }
        }
    }
}
