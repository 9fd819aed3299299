package com.dorderio.app.utilities

import android.content.Context

/**
 * Ends the app session, whose id names the signed-in user, or with [restart] replaces it by a new
 * one for whoever uses the app now (after a log-out, a signed-out session). One call, so the end
 * and the new start can't pass each other.
 */
fun Context.resetSession(restart: Boolean = false) {
    if (restart)
        Session.start(this)
    else
        Session.stop(this)
}
