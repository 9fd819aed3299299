/*
 * Holds a RedirectActivity and finishes it when finishActivity is called.
 */
package com.dorderio.app

class FinishOnTopAction(private val activity: RedirectActivity) {
    fun finishActivity() {
        activity.finish()
    }
}
