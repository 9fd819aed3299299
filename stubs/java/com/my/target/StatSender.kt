// Stand-in for the myTarget ads SDK's statistics sender (com.my.target, not served here): there is
// no ad network to report to, so nothing is sent.
package com.my.target

import android.content.Context

class StatSender private constructor() {
    fun send(category: String, context: Context) {}

    companion object {
        @JvmField
        val instance = StatSender()
    }
}
