package com.dorderio.app.widget

import android.text.method.LinkMovementMethod

/** Lets the clickable spans of a TextView take taps. */
object ClickSpan : LinkMovementMethod()
