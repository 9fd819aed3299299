package com.dorderio.app.utilities

/** Where a selling screen's payment is: started, waiting for the store or the server, done or failed. */
enum class PaymentState {
    STARTED, PENDING, PAID, FAILED
}
