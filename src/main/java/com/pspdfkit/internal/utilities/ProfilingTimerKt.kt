@file:JvmName("ProfilingTimerKt")

package com.pspdfkit.internal.utilities

// Returns the first stack element outside of the timer.
internal val callingMethodName: String
    get() {
        val stack = Thread.currentThread().stackTrace
        var isProfilingTimerCall = false

        // Returns the frame just after the last timer frame in a row. Any class whose name
        // contains "$Companion" also counts as a timer frame. Returns "" if no timer frame is
        // seen.
        for (index in 0 until stack.size) {
            val className = stack[index].className

            // Skip timer and companion stack elements.
            if (className == ProfilingTimer::class.java.name || className.contains("\$Companion")) {
                isProfilingTimerCall = true
            } else if (isProfilingTimerCall) {
                return stack[index].toString()
            }
        }

        return ""
    }
