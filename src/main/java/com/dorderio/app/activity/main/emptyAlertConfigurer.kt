/*
 * Configures an alert with a single OK button whose listener does nothing.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.okButton

val emptyAlertConfigurer: (AlertBuilder<out AlertDialog>) -> Unit = {
    it.okButton(noOpClickListener)
}
