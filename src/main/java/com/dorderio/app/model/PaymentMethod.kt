package com.dorderio.app.model

/** The payment processor named in the analytics of a payment. */
val PaymentMethod.processor: String
    get() = if (this == PaymentMethod.GOOGLE) "google_play" else "stripe"
