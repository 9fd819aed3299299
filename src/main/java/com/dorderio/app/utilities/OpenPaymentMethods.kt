package com.dorderio.app.utilities

import com.dorderio.app.DialogScreen
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.withArgs

/** Opens the payment methods picker (the billing alert's Fix), its choice coming back to this screen. */
fun ToolbarActivity.openPaymentMethods() = showDialog(DialogScreen.PAYMENT_METHODS.create().withArgs("item" to hashCode().toLong()))
