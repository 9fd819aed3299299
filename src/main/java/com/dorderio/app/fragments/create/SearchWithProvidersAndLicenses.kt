/*
 * Fetches licenses and reports the outcome to the caller. Under SearchOptions.lock() it then
 * reports to every queued request in SearchOptions.pendingRequests, empties the queue and resets
 * fetching.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.getActiveCompany

suspend fun withSearchProvidersAndLicensesSuspend(providersCallback: () -> Unit, callback: (Boolean) -> Unit) {
    val license = Dorderio.repository.fetchLicenses()

    // On failure no providers callback runs, and every waiter gets false.
    if (license == null) {
        callback(false)

        synchronized(SearchOptions.lock()) {
            SearchOptions.pendingRequests.run {
                forEach {
                    it.callback(false)
                }

                clear()
            }
            SearchOptions.fetching = false
        }
    } else {
        providersCallback()

        getActiveCompany().let { company ->
            // The company is only fetched when the active one has no details loaded yet
            val blocked = company?.details == null && Dorderio.repository.fetchCompany().second == null

            callback(!blocked)

            // Each queued request runs its own providersCallback before getting the same result.
            synchronized(SearchOptions.lock()) {
                SearchOptions.pendingRequests.run {
                    forEach {
                        it.providersCallback()
                        it.callback(!blocked)
                    }

                    clear()
                }
                SearchOptions.fetching = false
            }
        }
    }
}
