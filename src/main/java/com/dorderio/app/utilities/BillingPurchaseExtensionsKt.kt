/*
 * Turns Play Billing results into true/false checks that log through ErrorReporter. Any non-OK
 * response code is logged with its prefix, code and debug message, and the acknowledgment and
 * consumption getters also log success when the code is OK.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.dorderio.core.util.ErrorReporter

/**
 * The receiver is the expected state, so a call reads as STATE.hasPurchaseState(purchase).
 */
fun Int.hasPurchaseState(purchase: Purchase): Boolean = purchase.purchaseState == this

val BillingResult.handleAcknowledgment: Unit
    get() {
        if (logResultError("IAB acknowledgment error, purchase will be auto refunded"))
            ErrorReporter.log("IAB acknowledgment success")
    }

val BillingResult.handleConsumption: Unit
    get() {
        if (logResultError("IAB consumption error, purchase will be auto refunded"))
            ErrorReporter.log("IAB consumption success")
    }

/**
 * Reading this property logs on failure, so each read can add a log entry.
 */
val BillingResult.isSuccess: Boolean
    get() = logResultError("IAB error")

// Note: Logs the error automatically.
fun BillingResult.logResultError(logPrefix: String): Boolean =
    if (responseCode == BillingClient.BillingResponseCode.OK)
        true
    else {
        ErrorReporter.logError("$logPrefix: $responseCode - $debugMessage")

        false
    }
