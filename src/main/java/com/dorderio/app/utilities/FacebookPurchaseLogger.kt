package com.dorderio.app.utilities

import android.os.Bundle
import com.dorderio.core.base.appContext
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import java.math.BigDecimal
import java.util.Currency

/** Reports a paid purchase to Facebook's app events, once the Facebook SDK is set up. */
object FacebookPurchaseLogger {
    fun logPurchase(amount: BigDecimal, currency: Currency, parameters: Bundle) {
        if (FacebookSdk.isInitialized())
            AppEventsLogger.newLogger(appContext).logPurchase(amount, currency, parameters)
    }
}
