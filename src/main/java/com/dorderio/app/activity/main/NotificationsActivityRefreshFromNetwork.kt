/*
 * Passes the activity's items to updateConversions, suspending until that call returns.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.updateConversions

private suspend fun NotificationsActivity.fetchNotificationsFromNetwork() {
    updateConversions(items)
}
