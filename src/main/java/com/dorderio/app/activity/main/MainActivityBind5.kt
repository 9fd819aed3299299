/*
 * Each invoke repeats findViewById for the stored id; a missing view throws NullPointerException,
 * and the cast to T is unchecked.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes

private class MainActivityBind5<out T : View>(private val activity: Activity, @IdRes private val id: Int) : (() -> T) {
    override fun invoke(): T {
        @Suppress("UNCHECKED_CAST")
        return activity.findViewById<T>(id)!! as T
    }
}
