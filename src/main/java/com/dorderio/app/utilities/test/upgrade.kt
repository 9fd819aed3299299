package com.dorderio.app.utilities.test

/** The upgrade and purchase prompts: their buttons and the payment method choice. */
object upgrade {
    object button {
        object retry : TestKey()
        object skip : TestKey()
        object upgradeMonthly : TestKey()
        object upgradeYearly : TestKey()
    }

    object dropDown {
        object paymentMethod : TestKey()
    }
}
