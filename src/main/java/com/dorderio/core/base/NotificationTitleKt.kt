package com.dorderio.core.base

import android.os.Build

/** From Android 7 the system shows the app's name in each notification's header, so no title repeats it. */
fun hideNotificationTitle(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
