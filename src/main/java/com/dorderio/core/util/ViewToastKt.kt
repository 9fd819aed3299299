package com.dorderio.core.util

import android.view.View

/** Shows [message] as a toast from [view]'s context. */
fun toast(view: View?, message: CharSequence?) = toast(view?.context, message)
