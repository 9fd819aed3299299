/*
 * Each invoke looks the id up again; a missing view or a non-CompoundButton yields null instead of
 * throwing.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import android.widget.CompoundButton

class OrderPrintProofActivityCbTermsLookup(private val activity: Activity, private val id: Int) : () -> CompoundButton? {
    override fun invoke() = activity.findViewById<View?>(id) as? CompoundButton
}
