/*
 * Lets a RedirectActivity's finish be passed around as a function reference.
 */
package com.dorderio.app

class FinishActivityAction(private val activity: RedirectActivity) {
    fun finishActivity() {
        activity.finish()
    }
}
