/*
 * Suspends until each job in fieldJobs has finished, one after another, then dispatches
 * FieldsJoined once.
 */
package com.dorderio.app.fragments

import com.dorderio.app.viewmodel.qrcode.QrViewAction

internal suspend fun QrCode.awaitFieldJobs() {
    while (true) {
        for (item in fieldJobs) {
            val t = item.value
            t.join()
        }
        actions.dispatch(QrViewAction.FieldsJoined)

        return
    }
}
