/*
 * Suspending helper that refetches credits through the app-wide repository, so it must be called
 * from a coroutine.
 */
package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

suspend fun refreshCreditAfterClear() {
    Dorderio.repository.fetchCredits()
}
