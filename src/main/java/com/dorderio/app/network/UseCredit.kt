package com.dorderio.app.network

import android.app.Activity
import com.dorderio.app.activity.AvailableCreditActivity
import com.dorderio.app.fragments.Download
import com.dorderio.core.util.newIntentForClass

/**
 * Uses one of the user's credits on the design about to be exported: its credit screen (AvailableCreditActivity)
 * opens for the project, with the parked download's hashCode as the index its Use posts back in
 * "cmdUseCreditOnProject", which starts that download. [onDone] runs once the screen is asked for.
 */
fun Download.useCredit(activity: Activity?, onDone: () -> Unit) {
    activity?.startActivity(activity.newIntentForClass(AvailableCreditActivity::class.java,
        "argProject" to project.toJson(), "argEventIndex" to shareIntent.hashCode()))
    onDone()
}
