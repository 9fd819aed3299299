package com.dorderio.app.utilities

import android.content.Context

/**
 * Ends the app session, whose id names the signed-in user, and with [restart] starts a new one
 * for whoever uses the app now (after a log-out, a signed-out session).
 */
fun Context.resetSession(restart: Boolean = false) {
    Session.stop(this)
    if (restart)
        Session.start(this)
}
