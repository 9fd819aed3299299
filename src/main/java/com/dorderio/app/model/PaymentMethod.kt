package com.dorderio.app.model

/** How a payment goes through the payment gateway: by card or by Google's wallet. */
enum class PaymentMethod {
    GOOGLE,
    CARD
}

/** The payment processor named in the analytics of a payment. */
val PaymentMethod.processor: String
    get() = if (this == PaymentMethod.GOOGLE) "google_play" else "stripe"
