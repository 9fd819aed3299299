package com.dorderio.app.model

import com.dorderio.core.fragment.OptionItem2
import com.dorderio.pdf.R

/** How a payment goes through the payment gateway: by card or by Google's wallet ([titleRes]: its name in the pickers). */
enum class PaymentMethod(val titleRes: Int) : OptionItem2 {
    GOOGLE(R.string.pay_with_google),
    CARD(R.string.pay_by_credit_card);

    override val titleId: Int get() = titleRes
}

/** The payment processor named in the analytics of a payment. */
val PaymentMethod.processor: String
    get() = if (this == PaymentMethod.GOOGLE) "google_play" else "stripe"
