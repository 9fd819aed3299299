/*
 * Wraps the config repository's suspending fetchConfig call in a private helper.
 */
package com.dorderio.app

private suspend fun actualFetchConfig() {
    Dorderio.configRepository.fetchConfig()
}
