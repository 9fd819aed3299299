/*
 * Ends a refresh when a network response arrives by passing the caller's refresh flag, the
 * response's success flag and a fixed true to finishRefresh.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.InstalledAppInfo
import com.dorderio.app.network.model.ApiResponse

internal suspend fun Create.refreshFromNetworkResponse(tabs: List<InstalledAppInfo>?, voluntaryRefresh: Boolean, r: ApiResponse) {
    finishRefresh(voluntaryRefresh, r.success, true)
}
