package com.dorderio.app.utilities.test

/** The payment method choices. */
object paymentMethods {
    object button {
        object payWithGoogle : TestKey()
        object payByCreditCard : TestKey()
    }
}
