/*
 * Suspending wrapper that asks the shared Dorderio repository to refresh.
 */
package com.dorderio.app.fragments

import com.dorderio.app.Dorderio

suspend fun refreshRepository() {
    Dorderio.repository.refresh()
}
