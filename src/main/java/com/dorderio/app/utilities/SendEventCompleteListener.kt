/*
 * Links a Play services Task to a suspended coroutine. On completion it stores the result as the
 * Firebase token and resumes with true, or logs the failure and resumes with false.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.logException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

class SendEventCompleteListener<TResult>(val c: CancellableContinuation<Boolean>) : OnCompleteListener<TResult> {
    override fun onComplete(task: Task<TResult>) {
        var error: Throwable? = null
        try {
            // Reading task.result throws if the task failed, and the cast throws if the result is
            // not a String; either way control goes to the catch.
            setFirebaseToken(task.result as String)
            c.resume(true)
        } catch (t: Throwable) {
            // A cancellation is rethrown rather than turned into a false result.
            if (t is CancellationException)
                throw t
            else
                logException(5, t) // priority 5 is a warning
            error = t
        }
        if (error != null) c.resume(false)
    }
}
