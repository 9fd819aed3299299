/*
 * Runs the logout routine with its RECOVER flow; must be called from a coroutine.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.logOut

suspend fun silentSignInLogOut(context: Context) {
    context.logOut(LogOutFlow.RECOVER)
}
