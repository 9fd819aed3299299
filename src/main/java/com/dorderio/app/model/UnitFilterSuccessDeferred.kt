/*
 * Fetches user details, discards the result, and returns true whenever the fetch returns.
 */
package com.dorderio.app.model

suspend fun FormatsRepository.unitFilterSuccessDeferred(): Boolean {
    userRepository.fetchUserDetails()
    return true
}
