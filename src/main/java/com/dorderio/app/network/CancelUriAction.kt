/*
 * Hands cancellation to NotificationService for the URI captured at construction.
 */
package com.dorderio.app.network

internal class CancelUriAction(private val uri: String) : suspend (NotificationService) -> Unit {
    override suspend fun invoke(s: NotificationService) {
        s.cancel(uri)
    }
}
