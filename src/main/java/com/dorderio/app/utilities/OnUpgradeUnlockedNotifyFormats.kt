/*
 * Posts the cmdNotifyFormatsChanged command event, which carries no other data.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Event

fun notifyFormatsChanged() {
    Event("cmdNotifyFormatsChanged").post()
}
