/*
 * Runs the payment step of a print order, reusing the parent address screen to pick a billing
 * address that can differ from the delivery address passed in. onCreate restores that delivery
 * address and chains the ProductPayment and parent setup, then onCreateView checks that an address
 * and shipping method exist and wires the buttons. Either order button goes through
 * continueToPayment and onShippingMethodSelected to the Stripe payment sheet, and the callbacks
 * processSetupIntent and isValidResponse finish the charge and open the confirmation screen. A
 * discount code checked against the coupon endpoint sets discountPercent, which feeds price.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.model.AddressAndOrder
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.ShippingMethod
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.PaymentRepository
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.ProductPayment
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toastDefaultError
import com.dorderio.core.base.hideKeyboard
import com.dorderio.core.util.bind
import com.dorderio.core.util.bindOptional
import com.dorderio.core.util.clearError
import com.dorderio.core.util.currencyParam
import com.dorderio.core.util.getJsonExtra
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.report
import com.dorderio.core.util.setErrorById
import com.dorderio.core.util.showToast
import com.dorderio.core.util.textOf
import com.dorderio.core.util.toJson
import com.dorderio.pdf.R
import com.stripe.android.model.SetupIntent
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import java.net.URLEncoder
import kotlin.math.roundToInt
import org.json.JSONObject

class OrderPrintPaymentActivity : OrderPrintAddressActivity(), ProductPayment {

    companion object {
        /**
         * Bundle key under which the delivery address is saved as a JSON string across recreation.
         */
        private const val DELIVERY_ADDRESS = "DELIVERY_ADDRESS"
    }

    override lateinit var wrapper: StripePayment.PaymentSheetWrapper

    override val reason = "Print"

    override val progressMain by bindOptional<View>(R.id.progressMain)
    override val billing = true
    private val cbEnterBillingAddress by bind<CompoundButton>(R.id.cbEnterBillingAddress)

    /**
     * Delivery address from the "argPrintAddress" extra or saved state; it is the default billing
     * address while the checkbox is unchecked, and the source of Stripe shipping details.
     */
    private var deliveryAddress: AddressAndOrder? = null

    private val bEnterCode by bind<View>(R.id.bEnterCode)
    private val bApplyDiscount by bind<View>(R.id.bApplyDiscount)
    private val flDiscountCode by bind<View>(R.id.flDiscountCode)
    private val etDiscountCode by bind<EditText>(R.id.etDiscountCode)

    /**
     * True when the user has chosen to enter a billing address separate from the delivery address.
     */
    private val differentBillingAddress get() = cbEnterBillingAddress.isChecked

    override val layoutId: Int
        get() = R.layout.activity_order_print_payment

    override val activity get() = this

    /**
     * On this screen the chosen address is written to the order as its billing address; a null
     * address clears the id.
     */
    override fun PrintOrder.applyAddressToOrder(address: AddressAndOrder?) {
        billingAddressId = address?.id
    }

    /**
     * With billing equal to delivery, the parent's address form is skipped and payment starts with
     * the current selection; if either the address or the shipping method is null, nothing
     * happens.
     */
    override fun continueToPayment() {
        if (!differentBillingAddress)
            selectedAddress?.let { a -> selectedShippingMethod?.let { m -> onShippingMethodSelected(a, m) } }
        else
            super.continueToPayment()
    }

    override fun onShippingMethodSelected(address: AddressAndOrder, shippingMethod: ShippingMethod) {
        selectedAddress = address
        selectedShippingMethod = shippingMethod

        // processSetupIntent builds the order reference from printOrderUid, so without it payment
        // is refused and the order is logged.
        if (shippingMethod.printOrderUid != null) {
            showPaymentSheet()
        } else {
            onPaymentResult(false)
            logError("print_api", "missing_print_order_uid",
                    JSONObject(printOrder.toJson()).put("user_selected_shipping_method", JSONObject(shippingMethod.toJson()))
            )
        }
    }

    /**
     * Built from the selected billing address; the name is first and last name joined by one
     * space.
     */
    override val billingDetails: PaymentSheet.BillingDetails?
        get() = selectedAddress?.let { a -> PaymentSheet.BillingDetails(
                address = PaymentSheet.Address(a.city, a.country, a.line1, a.line2, a.postalCode, a.state),
                email = a.email,
                name = "${a.firstName} ${a.lastName}",
                phone = a.phone
        ) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state wins over the intent extra, so an address restored after recreation is not
        // replaced.
        deliveryAddress = savedInstanceState?.getJsonExtra<AddressAndOrder>(DELIVERY_ADDRESS) ?:
                intent.extras
                    ?.getJsonExtra<AddressAndOrder>("argPrintAddress")
        onCreate()
        super<OrderPrintAddressActivity>.onCreate(savedInstanceState)
        onActivityCreated()

        // Tracked only on first creation, not when the activity is recreated.
        if (savedInstanceState == null) {
            Analytics.track("Order print payment")
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // && binds tighter than ||, so the screen closes when the shipping method is missing, or
        // when there is no address and billing is the same as delivery. A missing address alone is
        // allowed while the checkbox is checked.
        if (selectedAddress == null && !differentBillingAddress || selectedShippingMethod == null) {
            if (selectedAddress == null && !differentBillingAddress)
                Exception("Address null in order print payment").report()
            if (selectedShippingMethod == null)
                Exception("Shipping method null in order print payment").report()
            toastDefaultError()
            finish()
            return
        }

        // The form is refreshed only on a fresh start, not on restore.
        if (savedInstanceState == null) {
            refreshAddressForm()
        }

        bOrder.setOnClickListener { continueToPayment() }
        bBuy.setOnClickListener { continueToPayment() }

        // The enter-code button stays hidden once a discount code has been applied.
        bEnterCode.visibility = if (discountCode != null) View.GONE else View.VISIBLE

        // Checking opens the editor on the order's current billing address; unchecking makes the
        // delivery address the billing address again.
        cbEnterBillingAddress.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
            if (checked) {
                editAddress(address = printOrder.billingAddress)
            } else {
                updateBillingState(deliveryAddress, false, false)
                refreshAddressForm()
            }
        }

        bEnterCode.setOnClickListener { view ->
            view.visibility = View.GONE
            flDiscountCode.visibility = View.VISIBLE
        }
        bApplyDiscount.setOnClickListener { _ ->
            val code = etDiscountCode.textOf()
            val currency = printOrder.currencyInfo?.currencyCode
            etDiscountCode.hideKeyboard()
            // A request is sent only for a non-empty code, a known currency and when no other
            // operation is running.
            if (code.isNotEmpty() && !currency.isNullOrEmpty() && isIdle) {
                setProgressVisibility(View.VISIBLE)
                etDiscountCode.clearError()
                // The code is URL-encoded because it becomes a path segment; currency is appended
                // as a query parameter.
                FirestarterK<JSONObject>(lifecycleScope, "${String.format("payment/gateway/stripe/print/coupons/%s?only_coupons=true",
                        URLEncoder.encode(code, "utf-8")
                )}&currency=$currency", env = AppEnvironment.apiBaseUrl()) { response ->
                    setProgressVisibility(View.GONE)
                    val result = response.result
                    // "valid" true stores the code and percent, rounded to a whole number, so 12.5
                    // becomes 13. A result that is not valid marks the field. No result at all
                    // shows the generic error toast.
                    if (result != null && result.optBoolean("valid")) {
                        discountCode = code
                        discountPercent = result.optDouble("percent_off", 0.0).roundToInt()
                        refreshPrice()

                        showToast(R.string.validation_success)
                    } else if (result != null) {
                        etDiscountCode.setErrorById(R.string.invalid_discount_code)
                    } else {
                        toastDefaultError()
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The key is removed when there is no delivery address, so nothing is restored for it.
        deliveryAddress?.let { a ->
            outState.putString(DELIVERY_ADDRESS, a.toJson())
        } ?: outState.remove(DELIVERY_ADDRESS)
    }

    override fun onDestroy() {
        // Both supertypes define onDestroy, so each is called explicitly, the payment interface
        // first.
        super<ProductPayment>.onDestroy()
        super<OrderPrintAddressActivity>.onDestroy()
    }

    // Syncs the billing checkbox with the delivery address and falls back to the default address when none is given
    private fun updateBillingState(address: AddressAndOrder?, different: Boolean, differentBillingAddressChecked: Boolean) {
        // The box stays checked if either flag is true. Changing isChecked fires the checkbox
        // listener, so unchecking here re-enters this method with the delivery address.
        cbEnterBillingAddress.isChecked = different || differentBillingAddressChecked
        selectedAddress?.deliveryAddressId = address?.id
        // With no address, defaultAddress gives the delivery address, or the parent's default
        // while the box is checked.
        if (address == null)
            selectedAddress = defaultAddress

        updateAddressViews()
    }

    override suspend fun processSetupIntent(setupIntent: SetupIntent, currency: String) {
        // The order reference joins the order id and the shipping method uid, so order 42 with uid
        // "abc" gives "42-abc". The !! relies on onShippingMethodSelected having stored a method.
        val params = newJsonObject()
                .put("order", "${printOrder.id}-${selectedShippingMethod!!.printOrderUid}")
                .put("currency", currency.currencyParam())
        discountCode?.let { params.put("discount_code", it) }
        processPayment(setupIntent, params)
    }

    override val currency: String?
        get() = printOrder.currencyInfo?.currencyCode

    /**
     * Depends on the shipping method and discount percent, which is why a new discount calls
     * refreshPrice.
     */
    override val price: Double?
        get() = printOrder.getTotalPrice(selectedShippingMethod, discountPercent)

    /**
     * While the box is checked the delivery address is ignored and the parent default applies.
     */
    override val defaultAddress: AddressAndOrder
        get() = (if (cbEnterBillingAddress.isChecked) null else deliveryAddress) ?: super.defaultAddress

    override val showAddressInput: Boolean
        get() = differentBillingAddress

    override fun onDeliveryAddressSet(address: AddressAndOrder?) {}

    /**
     * A user action counts as choosing a different address and keeps the checkbox checked.
     */
    override fun setDeliveryAddress(address: AddressAndOrder?, fromUserAction: Boolean) {
        updateBillingState(address, fromUserAction, cbEnterBillingAddress.isChecked)
    }

    /**
     * Success needs a string "id" in the response. When the confirmation screen returns, this
     * activity ends with RESULT_OK.
     */
    override fun isValidResponse(joResponse: JSONObject?, joParams: JSONObject): Boolean {
        val confirmationId = joResponse?.optStringOrNull("id")

        return if (confirmationId != null) {
            launchForResult(newIntentForClass<OrderPrintConfirmationActivity>(
                    "item" to confirmationId,
                    "argPrintOrder" to printOrder.toJson(),
                    "argPrintShippingMethod" to selectedShippingMethod!!.toJson()
            )) {
                setResult(Activity.RESULT_OK)
                finish()
            }

            true
        } else {
            onPaymentResult(false)
            logError("print_api", "missing_payment_confirmation_id", joResponse)
            false
        }
    }

    /**
     * Shipping details always come from the delivery address, never from the billing selection.
     */
    override val shippingDetails: AddressDetails?
        get() = deliveryAddress?.let { addr ->
            AddressDetails(
                    address = PaymentSheet.Address(addr.city, addr.country, addr.line1, addr.line2, addr.postalCode, addr.state),
                    phoneNumber = addr.phone,
                    name = "${addr.firstName} ${addr.lastName}"
            )
        }

    override val stripeKey: String
        get() = PaymentRepository.printKey

    /**
     * Size A4, paper matte and coating gloss give "print_size_A4_paper_matte_coating_gloss".
     */
    override val product: String
        get() = "print_size_${printOrder.size}_paper_${printOrder.paperType}_coating_${printOrder.coating}"

    override val paymentFlow: String
        get() = "cc"

    override val supportsGooglePay: Boolean
        get() {
            val remoteConfig = Dorderio.remoteConfig()
            // The "print.google_pay_enabled" remote flag decides. If it is absent, the default is
            // enabled unless in payment test mode or region-restricted. With no remote config at
            // all, the result is false.
            return remoteConfig?.optJSONObject("print")?.optBoolean("google_pay_enabled", !AppEnvironment.isPaymentTest && !AppEnvironment.isRegionRestricted) == true
        }
}
