/*
 * Logs a warning message to Analytics in the colour #FFC300.
 */
package com.dorderio.app

import com.dorderio.app.utilities.Analytics

private object WarningMessageLogger : (String) -> Unit {

    override fun invoke(msg: String) = Analytics.log(msg, "#FFC300")

}
