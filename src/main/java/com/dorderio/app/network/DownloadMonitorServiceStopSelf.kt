package com.dorderio.app.network

/** Stop the service if no other [startId]s are pending. */
internal fun DownloadMonitorService.stopServiceSelf(startId: Int) = stopSelf(startId)
