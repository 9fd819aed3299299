package com.dorderio.app.model

/** How a payment goes through the payment gateway: by card or by Google's wallet. */
enum class PaymentMethod {
    GOOGLE,
    CARD
}
