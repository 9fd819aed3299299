/*
 * Turns an Activity and view id into a no-argument function returning that view.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

class SocialRegisterActivityLlPrivacyLookup(private val thisBind: Activity, private val id: Int) : Lambda<View>(0), () -> View {
    /**
     * Searches the Activity on every call and throws NullPointerException when no view has the id.
     */
    override fun invoke(): View = thisBind.findViewById<View>(id)!!
}
