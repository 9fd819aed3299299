package com.dorderio.app.network

/** Stop the service if no other [startId]s are pending. */
internal fun DownloadMonitorService.stopServiceSelfAlt(startId: Int) = stopSelf(startId)
