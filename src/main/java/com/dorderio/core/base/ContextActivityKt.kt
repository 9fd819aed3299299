package com.dorderio.core.base

import android.app.Activity
import android.content.Context
import android.view.View

/** The accent colour of this view's theme. */
val View.accentColor: Int get() = context.accentColor
