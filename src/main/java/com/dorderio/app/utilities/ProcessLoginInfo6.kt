package com.dorderio.app.utilities

/**
 * Exposes onLoginInfoProcessed as a no-argument function object for Function0 callers.
 */
internal object ProcessLoginInfo6 : Function0<Unit> {
    override fun invoke() =
        onLoginInfoProcessed()
}
