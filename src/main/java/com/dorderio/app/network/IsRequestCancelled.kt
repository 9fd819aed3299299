/*
 * Asks the service whether the given request has been cancelled.
 */
package com.dorderio.app.network

suspend fun isRequestCancelled(service: DownloadProjectService, requestId: String): Boolean =
    service.isCancelled(requestId)
