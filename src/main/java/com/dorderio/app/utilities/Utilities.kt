package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.isOnline
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** The device checks the view models ask of the app: whether a network is up. */
class Utilities @Inject constructor(@ApplicationContext private val context: Context) {
    fun isOnline(): Boolean = isOnline(context)
}
