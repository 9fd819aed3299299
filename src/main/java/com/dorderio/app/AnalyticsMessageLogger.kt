/*
 * Forwards a plain message to Analytics.log without a colour argument.
 */
package com.dorderio.app

import com.dorderio.app.utilities.Analytics

private object AnalyticsMessageLogger : (String) -> Unit {

    override fun invoke(msg: String) = Analytics.log(msg)

}
