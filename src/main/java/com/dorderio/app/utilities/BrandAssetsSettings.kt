package com.dorderio.app.utilities

import android.app.ActivityManager
import android.content.Context
import com.dorderio.core.base.appContext
import com.dorderio.core.base.getDefaultPreferences

/** The user is in a workspace (an active company). */
fun hasWorkspace() = activeCompanyId != null

/** The brand assets shown are the workspace's, as last chosen (the company flow's by default). */
fun usesCompanyAssets() = hasWorkspace() && getDefaultPreferences().getBoolean("prefsKeyUsesCompanyAssets", isCompanyFlow)

fun setUsesCompanyAssets(company: Boolean) = getDefaultPreferences().edit().putBoolean("prefsKeyUsesCompanyAssets", company).apply()

/** A low-memory device keeps fewer pager pages alive. */
fun limitOffscreenPages() = (appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
