/*
 * A refresh counts as needed until the activity's refresh state reports complete.
 */
package com.dorderio.app.activity.main

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.isRefreshNeeded(activity: ExportActivity) = !activity.refreshState().isComplete()
