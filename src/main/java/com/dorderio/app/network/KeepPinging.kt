/*
 * Returns true only when the service no longer reports the given id as pending.
 */
package com.dorderio.app.network

suspend fun keepPingingState(service: FileNotificationService, id: String): Boolean {
    return !service.isPending(id)
}
