package com.dorderio.core.util

import android.content.Context

/** The form another version gives the toast: the context first. */
fun showToast(context: Context?, message: CharSequence?) = context.showToast(message)
