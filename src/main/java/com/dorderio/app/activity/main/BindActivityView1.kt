/*
 * Returns the view with the stored id from the activity on each call, throwing if none exists.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class BindActivityView1(private val thisBind: Activity, private val id: Int) : kotlin.jvm.functions.Function0<View> { override fun invoke(): View = thisBind.findViewById<View>(id)!! }
