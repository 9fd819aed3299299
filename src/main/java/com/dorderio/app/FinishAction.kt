/*
 * Finishes the held activity whenever this no-argument function is invoked.
 */
package com.dorderio.app

class FinishAction(private val activity: FileConversionActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
