package com.dorderio.app.fragments

import com.android.billingclient.api.SkuDetails
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.fragment.ScreenFragment

/** The store's title of a pack ("50 Credits"), which names its credits. */
fun SkuDetails.a(): String? = title

fun ScreenFragment.trackScreen(name: String) = Analytics.trackScreen(name)
