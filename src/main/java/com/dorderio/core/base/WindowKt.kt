package com.dorderio.core.base

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.WindowManager
import androidx.annotation.BoolRes
import androidx.fragment.app.Fragment

fun boolResource(@BoolRes id: Int): Boolean = appContext.resources.getBoolean(id)

/** The activity behind a wrapped context, or the context itself. */
fun unwrapContext(context: Context): Context = context.findActivity() ?: context

fun currentConfiguration(fragment: Fragment): Configuration = fragment.resources.configuration

/** The activity's window draws behind a translucent navigation bar. */
fun hasTranslucentNavigation(activity: Activity?): Boolean =
    activity?.window?.attributes?.flags?.let { it and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION != 0 } == true

/** The fragment's activity is still there to change its window. */
fun canClearTranslucentNavigation(fragment: Fragment): Boolean =
    fragment.activity?.let { !it.isFinishing && !it.isDestroyed } == true

/** Readies the activity for a dialog: the keyboard is put away. */
fun prepareActivity(activity: Activity) = activity.hideKeyboard()

@JvmName("findActivityOf")
fun findActivity(context: Context?): Activity? = context.findActivity()
