package com.dorderio.app.utilities

import android.content.Context
import com.twitter.sdk.android.core.Twitter

/** Readies Twitter Kit, through which scheduled posts reach X. */
fun twitterInitialize(context: Context) = Twitter.initialize(context)
