package com.dorderio.core.base

import android.provider.Settings

/** This device's id as the server knows it (sign-in and session requests send it). */
val udid: String
    get() = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
