/*
 * Suspends for three seconds, then refreshes the given company through the repository.
 */
package com.dorderio.app.network.ws

import com.dorderio.app.Dorderio

import kotlinx.coroutines.delay

internal suspend fun removePendingDesignRequestDelay(companyId: Long) {
    delay(3000L)

    Dorderio.repository.refreshCompany(companyId)
}
