package com.dorderio.app.widget

import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.core.fragment.OptionsDialogFragment
import com.dorderio.core.util.instanceId
import com.dorderio.pdf.R

/**
 * How to pay (DialogScreen.PAYMENT_METHODS): the methods its callers handle. A pick goes back as
 * "cmdExecuteAction" with the caller's "item" id and the method.
 */
class PaymentMethodsPicker : OptionsDialogFragment<PaymentMethod>() {
    override val name = "Payment Methods Picker"

    override fun getTitleId() = R.string.dialog_title_payment_methods_picker

    override fun getItems() = listOf(PaymentMethod.GOOGLE, PaymentMethod.CARD)

    override fun onItemClick(view: View, position: Int) {
        Event("cmdExecuteAction", id = instanceId().toInt(), obj = items[position]).send()
        dismiss()
    }
}
