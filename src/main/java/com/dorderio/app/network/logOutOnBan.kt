/*
 * Logs the user out of impl's context using the ban flow.
 */
package com.dorderio.app.network

import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.logOut

internal fun logOutOnBan(impl: ApiImpl) {
    impl.context.logOut(LogOutFlow.BAN)
}
