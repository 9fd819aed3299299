/*
 * Finds the view with the stored id in the stored activity on each call, throwing
 * NullPointerException if absent.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class DowngradeActivityBindView11(private val thisBind: Activity, private val id: Int) : Lambda<View>(0), Function0<View> {
    override fun invoke(): View = thisBind.findViewById<View>(id)!!
}
