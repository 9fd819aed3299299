package com.dorderio.app.utilities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.os.bundleOf
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.model.SavedCard
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.test.cardPayment
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.getString
import com.dorderio.core.base.prefs
import com.dorderio.core.base.putValue
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.TextErrorHelper
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.changeVisibility
import com.dorderio.core.util.getStringOrNull
import com.dorderio.core.util.layoutEntities
import com.dorderio.core.util.lifecycleScope
import com.dorderio.core.util.logException
import com.dorderio.core.util.lowercased
import com.dorderio.core.util.rawNumberAndSpacing
import com.dorderio.core.util.report
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.core.exception.StripeException
import com.stripe.android.exception.CardException
import com.stripe.android.model.CardBrand
import com.stripe.android.model.Token
import com.stripe.android.view.CardMultilineWidget
import com.stripe.android.view.StripeEditText
import java.math.BigDecimal
import java.util.Calendar
import java.util.Currency
import java.util.UUID
import java.util.concurrent.CancellationException
import org.jetbrains.anko.okButton
import org.json.JSONObject

interface Stripe : PaymentFlow, ApiResultCallback<Token> {

    /**
     * Release or production builds use the live keys, and all other builds use the test keys.
     */
    companion object Keys {
        val printPublishableKey: String
            get() = getString(if (AppEnvironment.isProduction) R.string.print_stripe_key_live else R.string.print_stripe_key_test)
        val upsellPublishableKey: String
            get() = getString(if (AppEnvironment.isProduction) R.string.upsell_stripe_key_live else R.string.upsell_stripe_key_test)
    }

    /** The [CardMultilineWidget] used for card entry. Used by the saved-card prefill system. */
    val cardWidget: CardMultilineWidget?

    /** Extra top margin (in dp) to apply to card field rows, or null to skip. */
    val topMarginDp: Int?

    /** Whether the CVC field gets the "Done" IME action. */
    val isCvcNextEnabled: Boolean

    /**
     * Whether the card form is currently active (visible/relevant).
     * Controls whether [fetchExistingCardDetails] looks up saved cards.
     */
    fun isCardFormActive(): Boolean

    /**
     * Called after [prefillCardFields] finishes configuring the card widget and fields.
     * Implement to perform additional setup.
     */
    fun onCardFieldsReady()

    /**
     * Called when a prefilled saved card has been selected as the payment method.
     */
    fun onPaymentMethodSelected(method: PaymentMethod)

    /** Creates the Stripe SDK client for [key]. */
    fun createStripeClient(key: String): com.stripe.android.Stripe = com.stripe.android.Stripe(activity!!, key)

    /**
     * Looks up the customer's saved cards and, while the card number is empty, prefills the
     * card fields with the default (or first) saved card that has not expired.
     */
    fun fetchExistingCardDetails() {
        val card = cardWidget ?: return
        val etCardNumber = card.findViewById<StripeEditText>(R.id.et_card_number)
        val etExpiry = card.findViewById<StripeEditText>(R.id.et_expiry)
        val etCvc = card.findViewById<StripeEditText>(R.id.et_cvc)
        // With no widget or activity, nothing happens, and no lookup is made.
        val stripe = activity ?: return
        val keyInUse = PaymentConfiguration.getInstance(stripe).publishableKey

        if (isCardFormActive()) {
            runDelayed(0L) {
                if (etCardNumber.rawNumberAndSpacing.isEmpty()) {
                    progressView?.let { changeVisibility(View.VISIBLE, it) }
                    // The gateway segment follows the publishable key currently set in
                    // PaymentConfiguration. The order matters: the print, license and upsell keys
                    // are tried first, and only then does isFullAccount pick between "pdf" and
                    // "dorderio".
                    FirestarterK<JSONObject>(card.lifecycleScope, action = "payment/gateway/stripe/${
                        when {
                            keyInUse == Keys.printPublishableKey -> "print"
                            keyInUse == getString(if (AppEnvironment.isProduction) R.string.license_stripe_key_live else R.string.license_stripe_key_test) -> "sing-shutter"
                            keyInUse == Keys.upsellPublishableKey -> "sing-sub"
                            isFullAccount -> "pdf"
                            else -> "dorderio"
                        }
                    }/customer/info",
                        tag = AppEnvironment.serverUrl) { response ->
                        progressView?.let { changeVisibility(View.GONE, it) }

                        val json = response.result
                        // Only prefill if the card number is still empty
                        if (json != null && etCardNumber.rawNumberAndSpacing.isEmpty()) {
                            try {
                                val savedCards = json.optJSONArray("cards")?.toString()?.layoutEntities<SavedCard>()
                                val defaultSource = json.getStringOrNull("default_source")
                                //Section to detect saved card
                                savedCards?.let {
                                    // Prefer the default card
                                    val savedCard = defaultSource?.let { savedDefaultCardID ->
                                        savedCards.find { it.id == savedDefaultCardID }
                                    } ?: savedCards.firstOrNull()

                                    savedCard?.let {
                                        // The brand string is matched case-insensitively against
                                        // display names first, then as a brand code.
                                        val brand =
                                            CardBrand.values().find { cardBrand ->
                                                it.brand.equals(
                                                    cardBrand.displayName,
                                                    true
                                                )
                                            }
                                                ?: CardBrand.fromCode(it.brand)

                                        val currentDate = Calendar.getInstance()
                                        val year = currentDate.get(Calendar.YEAR)
                                        // Calendar.MONTH is zero-based, hence the +1. A card stays
                                        // usable through its expiry month: in March (MONTH 2) of
                                        // its expiry year, a card expiring in month 3 is prefilled
                                        // and one expiring in month 2 is skipped.
                                        if (year < it.expiryYear || (year == it.expiryYear && currentDate.get(
                                                Calendar.MONTH
                                            ) + 1 <= it.expiryMonth)
                                        ) {
                                            // Errors are turned off before the setters run, and
                                            // again after clearErrors below, so that filling in
                                            // the masked values does not leave any field showing
                                            // an error.
                                            etCardNumber.setShouldShowError(false)
                                            etExpiry.setShouldShowError(false)
                                            etCvc.setShouldShowError(false)

                                            card.setCardNumber(
                                                when (brand) {
                                                    // The mask follows the brand's digit grouping.
                                                    // American Express is 15 digits (4-6-5), Diners Club
                                                    // here gets 4-6-4, and every other brand, including
                                                    // an unmatched one, gets 4-4-4-4 ending in last4.
                                                    CardBrand.AmericanExpress -> "•••• •••••• •${it.last4}"
                                                    CardBrand.DinersClub -> "•••• •••••• ${it.last4}"
                                                    else -> "•••• •••• •••• ${it.last4}"
                                                }
                                            )
                                            card.setExpiryDate(it.expiryMonth, it.expiryYear)
                                            // The CVC is filled with dots to the brand's last
                                            // listed CVC length, so the field has the length the
                                            // brand expects.
                                            card.setCvcCode("•".repeat(brand.cvcLength.last()))
                                            // Clear errors on the prefilled fields
                                            TextErrorHelper.clearErrors(
                                                etCardNumber,
                                                etExpiry,
                                                etCvc
                                            )
                                            etCardNumber.setShouldShowError(false)
                                            etExpiry.setShouldShowError(false)
                                            etCvc.setShouldShowError(false)
                                            etCvc.clearFocus()
                                            // These tags record the saved card id and the exact
                                            // masked text of each field. submitCard and the
                                            // unchanged-card branch compare against them to tell
                                            // whether the user edited the prefill. They must be
                                            // set after the fields are filled.
                                            card.tag = it.id
                                            etCardNumber.tag =
                                                etCardNumber.rawNumberAndSpacing
                                            etExpiry.tag = etExpiry.rawNumberAndSpacing
                                            etCvc.tag = etCvc.rawNumberAndSpacing
                                            onPaymentMethodSelected(PaymentMethod.CARD)
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                // Cancellation is rethrown so coroutine cancellation still
                                // propagates. Any other failure, such as bad JSON in "cards", is
                                // only logged, and the fields stay empty.
                                if (e is CancellationException) throw e
                                logException(5, e)
                            }
                        }
                    }
                } else if (etCardNumber.rawNumberAndSpacing == etCardNumber.tag && etExpiry.rawNumberAndSpacing == etExpiry.tag && etCvc.rawNumberAndSpacing == etCvc.tag) {
                    // The prefilled saved card is unchanged, so clear field errors
                    TextErrorHelper.clearErrors(etCardNumber, etExpiry, etCvc)
                    etCardNumber.setShouldShowError(false)
                    etExpiry.setShouldShowError(false)
                    etCvc.setShouldShowError(false)
                    etCvc.clearFocus()
                    // Errors are cleared whenever the fields match their tags, but the card is
                    // only selected as the payment method when a saved card id is present.
                    if (card.tag != null) onPaymentMethodSelected(PaymentMethod.CARD)
                }
            }
        }
    }

    /**
     * Records the purchase, logs purchase analytics and triggers Facebook purchase logging.
     */
    fun onPurchaseFinished(success: Boolean) {
        if (success) {
            // This flag persists that a purchase succeeded, independent of the analytics below.
            prefs(null).putValue("prefsKeyMadePurchase", true)
            activity?.run { updateCookies(this, true) }
        }

        val flow = flow
        val product = product
        // A missing price is logged as -1.0. This keeps it out of the Facebook purchase event
        // below, which needs price > 0.
        val price = price ?: -1.0
        val reason = reason

        Analytics.logPurchase(success, flow, product, price, reason)

        if (success && price > 0) {
            val priceBigDecimal = BigDecimal.valueOf(price)
            val currencyUsd = Currency.getInstance("USD")
            val params = bundleOf(
                "flow" to flow,
                "product" to product,
                "reason" to reason
            )
            FacebookPurchaseLogger.logPurchase(priceBigDecimal, currencyUsd, params)
        }
    }

    /** Logs checkout analytics. */
    fun logCheckoutAnalytics() {
        Analytics.logCheckout(flow, product, price ?: -1.0, reason)
    }

    /**
     * Configures the card widget and restores the prefilled card tags from [savedInstanceState].
     * Implement [onCardFieldsReady] to add further setup.
     */
    fun prefillCardFields(savedInstanceState: Bundle?) {
        val card = cardWidget!!
        val etCardNumber = card.findViewById<StripeEditText>(R.id.et_card_number)
        val etExpiry = card.findViewById<StripeEditText>(R.id.et_expiry)
        val etCvc = card.findViewById<StripeEditText>(R.id.et_cvc)

        cardPayment.textField.cardNumber.set(etCardNumber)
        cardPayment.textField.expiration.set(etExpiry)
        cardPayment.textField.cvc.set(etCvc)

        // Restoring these tags lets an unchanged prefilled card still be recognised after
        // recreation. The keys must match those written in saveCardState.
        card.tag = savedInstanceState?.getString("PREFILLED_CARD_ID")
        etCardNumber.tag = savedInstanceState?.getString("PREFILLED_CARD_NUMBER")
        etExpiry.tag = savedInstanceState?.getString("PREFILLED_EXPIRY")
        etCvc.tag = savedInstanceState?.getString("PREFILLED_CVC")

        card.setShouldShowPostalCode(false)

        etCardNumber.imeOptions = EditorInfo.IME_ACTION_NEXT
        if (isCvcNextEnabled) {
            etCvc.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        // The same top margin is applied to the card number row and the second row. A null
        // topMarginDp leaves the layout untouched.
        topMarginDp?.let { marginDp ->
            val topMarginPx = dpToPx(marginDp).toInt()
            card.findViewById<View>(R.id.tl_card_number).let {
                (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin = topMarginPx
                it.requestLayout()
            }
            card.findViewById<View>(R.id.second_row_layout).let {
                (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin = topMarginPx
                it.requestLayout()
            }
        }

        onCardFieldsReady()
    }

    /**
     * Handles Stripe API errors.
     */
    override fun onError(e: Exception) {
        e.report()

        activity.checkConnection { premiumAvailable ->
            progressView?.let { changeVisibility(View.GONE, it) }

            val message = e.localizedMessage ?: e.message ?: ""

            // When checkConnection reports premiumAvailable, the flow ends with no message.
            if (premiumAvailable) {
                paymentFlowComplete(false)
            } else if (e is CardException && message.isNotEmpty()) {
                paymentFlowComplete(false)

                activity?.alertCompat(message) {
                    okButton { }
                }.showSafely()
            } else if (e is StripeException) {
                showError("stripe", message, null)
            } else {
                paymentFlowComplete(false)

                activity?.oopsTryAgainLater {
                    activity?.reportInappropriateOrFailure(Support.PURCHASE, force = true) {
                        it.put("reason", "payment_issue").put("stripe_error", e.message)
                    }
                }
            }
        }
    }

    // ========================================================================
    // Card token creation & payment processing
    // ========================================================================

    /**
     * Saves the card widget's ID, card number, expiry, and CVC tags into [state].
     */
    fun saveCardState(state: Bundle) {
        // State is written only when a saved card was prefilled. Otherwise the tags restore as
        // null and no prefill is assumed.
        cardWidget?.takeIf { it.tag != null }?.let { card ->
            state.putString("PREFILLED_CARD_ID", card.tag?.toString())
            state.putString("PREFILLED_CARD_NUMBER", card.findViewById<EditText>(R.id.et_card_number).tag?.toString())
            state.putString("PREFILLED_EXPIRY", card.findViewById<EditText>(R.id.et_expiry).tag?.toString())
            state.putString("PREFILLED_CVC", card.findViewById<EditText>(R.id.et_cvc).tag?.toString())
        }
    }

    /**
     * Called by the Stripe SDK after a token has been successfully created from card details.
     * Pays with the [Token.id] as the source.
     */
    override fun onSuccess(result: Token) {
        pay(source = result.id)
    }

    /**
     * Submits card details from [etcard] (or a prefilled saved-card token) to Stripe.
     *
     * If [etcard] already contains all the prefilled values from a saved card, the
     * existing saved card is re-used. Otherwise, the widget's card params are used
     * to create a token via [createStripeClient].
     *
     * @param etcard    the card widget to read values from.
     * @param onError   optional callback invoked when card params are invalid.
     */
    fun submitCard(etcard: CardMultilineWidget, onError: (() -> Unit)?) {
        // The saved card id is read from etcard's tag, but the fields compared are those of
        // cardWidget.
        val prefilledCardId = etcard.tag?.toString()
        if (prefilledCardId != null) {
            cardWidget?.let { card ->
                val etCardNumber = card.findViewById<StripeEditText>(R.id.et_card_number)
                val etExpiry = card.findViewById<StripeEditText>(R.id.et_expiry)
                val etCvc = card.findViewById<StripeEditText>(R.id.et_cvc)
                // Only when all three fields still hold the exact prefilled masked text is the
                // saved card charged by id. Any edit falls through to tokenizing the widget's
                // params instead.
                if (etCardNumber.rawNumberAndSpacing == etCardNumber.tag &&
                    etExpiry.rawNumberAndSpacing == etExpiry.tag &&
                    etCvc.rawNumberAndSpacing == etCvc.tag) {
                    //Saved card was selected and prefilled, no need to check the card fields
                    pay(customer = prefilledCardId)
                    return
                }
            }
        }
        val stripe = activity ?: return
        val keyInUse = PaymentConfiguration.getInstance(stripe).publishableKey

        etcard.cardParams?.let { card ->
            onProcessingStarted()
            progressView?.let { changeVisibility(View.VISIBLE, it) }
            // A fresh UUID is used as the idempotency key on every call, so two submissions are
            // never treated as the same token request.
            createStripeClient(keyInUse)
                .createCardToken(card, UUID.randomUUID().toString(), callback = this)
        } ?: run {
            toast(R.string.please_make_sure_all_form_fields_are_valid, etcard)
            onError?.invoke()
        }
    }

    /**
     * Sends the payment request to the backend via [sendPaymentRequest].
     *
     * If [source] or [customer] is non-null it is added to [params] under "source" or "card".
     * If neither is provided and [allowEmpty] is `false`, the call is skipped.
     *
     * The progress view (if present) is shown while the request is in-flight.
     */
    fun processPayment(
        source: String? = null,
        customer: String? = null,
        params: JSONObject,
        method: PaymentMethod,
        trackAnalytics: Boolean = true,
        allowEmpty: Boolean = false
    ) {
        // c carries whichever identifier was sent, with source taking precedence, to the payment
        // callback.
        val c = source ?: customer
        if (source != null) {
            params.put("source", source)
        } else if (customer != null) {
            params.put("card", customer)
        } else if (!allowEmpty) {
            return
        }
        // The currency is sent only when the params have no "items". It is lowercased and defaults
        // to "usd".
        if (!params.has("items"))
            params.put("currency", currency?.lowercased() ?: "usd")

        // The visibility change runs only when the progress view is not already visible.
        if (progressView?.visibility != View.VISIBLE)
            progressView?.let { changeVisibility(View.VISIBLE, it) }

        sendPaymentRequest(
            params, method,
            processPaymentCallback(this, params, trackAnalytics, method, c))
    }

    /**
     * Shared post-payment error handler. A missing source clears the card fields and resubmits.
     */
    fun showCommonError(errorMessage: String, allowRetry: Boolean) {
        // This is an exact string match on the server message. The fields are cleared before
        // resubmitting, so they no longer match the prefill tags and submitCard cannot take the
        // saved-card shortcut. With empty fields, cardParams is null and the user is asked to fix
        // the form.
        if (errorMessage == "Missing required param: source.") {
            cardWidget?.let { card ->
                paymentFlowComplete(false)
                card.findViewById<StripeEditText>(R.id.et_card_number).setText(null)
                card.findViewById<StripeEditText>(R.id.et_expiry).setText(null)
                card.findViewById<StripeEditText>(R.id.et_cvc).setText(null)
                submitCard(card, null)
            }
        } else {
            paymentFlowComplete(false)
            activity?.alertCompat(
                errorMessage,
                null,
                showCommonErrorCallback(allowRetry, this, errorMessage)
            ).showSafely()
        }
    }

    /**
     * Ends the payment flow and offers to contact support.
     */
    fun showError(source: String?, message: String, params: JSONObject?) {
        paymentFlowComplete(false)
        activity?.run {
            contactSupport(
                reason = "payment_issue",
                callback = showErrorCallback(params, source, message)
            )
        }
    }

}
