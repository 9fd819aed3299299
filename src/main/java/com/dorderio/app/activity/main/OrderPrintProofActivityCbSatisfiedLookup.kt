/*
 * Returns the view with the stored id as a CompoundButton, or null if it is missing or not one.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import android.widget.CompoundButton

class OrderPrintProofActivityCbSatisfiedLookup(private val activity: Activity, private val id: Int) : () -> CompoundButton? {
    override fun invoke() = activity.findViewById<View?>(id) as? CompoundButton
}
