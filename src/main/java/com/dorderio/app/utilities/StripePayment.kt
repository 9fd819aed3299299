/*
 * Adds a Stripe PaymentSheet setup-mode checkout to a screen that is either a ToolbarActivity or a
 * Fragment. onCreate installs an empty wrapper, onActivityCreated initialises PaymentConfiguration
 * and builds a sheet whose callbacks forward to whatever callbacks the wrapper holds at call time,
 * showPaymentSheet fills those callbacks and presents the sheet, and onDestroy clears them. During
 * a purchase the create-intent callback asks the payment repository for a setup intent and keeps
 * its client secret. On completion, the setup intent is fetched with that secret and handed to the
 * caller's pay block. Cancel and failure paths log an unsuccessful purchase and call the
 * overridable hooks.
 */
package com.dorderio.app.utilities

import android.graphics.Color
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.*
import com.dorderio.core.util.*
import com.dorderio.pdf.R
import com.dorderio.stubs.StripeStandIn
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.SetupIntent
import com.stripe.android.paymentsheet.CreateIntentCallback
import com.stripe.android.paymentsheet.CreateIntentResult
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.Currency
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** The payment flow of a screen that pays through Stripe (its pieces name it PaymentFlow). */
typealias PaymentFlow = StripePayment

/**
 * Implementers supply stripeKey, paymentFlow and backing storage for wrapper; the remaining
 * members have defaults.
 */
interface StripePayment {
    /**
     * Null when the implementer is neither a ToolbarActivity nor a Fragment with one, and then the
     * error dialogs and showPaymentSheet do nothing.
     */
    val activity: ToolbarActivity? get() = this as? ToolbarActivity ?: (this as? Fragment)?.toolbarActivity
    val stripeKey: String
    /**
     * Flow tag sent with every analytics purchase event and put in the purchase logger bundle.
     */
    val paymentFlow: String

    /**
     * Must be assigned (onCreate does so) before showPaymentSheet or onDestroy read it.
     */
    var wrapper: PaymentSheetWrapper

    val shippingDetails: AddressDetails? get() = null
    val billingDetails: PaymentSheet.BillingDetails? get() = null
    val supportsGooglePay get() = false

    /**
     * Errors go through the support offer for "payment_issue", passing the source tag, message and
     * optional data to the button action.
     */
    fun showError(errorSource: String, error: String, data: JSONObject? = null) {
        activity?.offerSupport("payment_issue", buttonActionHandler = ShowErrorAction(this, data, errorSource, error))
    }

    /**
     * Empty hook, called after a failed setup intent, a failed sheet result or a failed
     * setup-intent retrieval.
     */
    fun onPaymentFailed() {
    }

    fun showCommonError(message: String, notLocalized: Boolean = false) {
        activity?.alertCompat(message, null, CommonErrorAlert(this, message, notLocalized)).showCompat()
    }

    /**
     * The intent is in Setup mode, so price is used only for the Google Pay amount, the button
     * label and logging.
     */
    fun showPaymentSheet(product: String, reason: String, price: Double, currency: String, pay: suspend (SetupIntent) -> Unit) {
        // Without a host activity it returns before any callback is installed.
        val hostActivity = activity ?: return
        val intentConfiguration = PaymentSheet.IntentConfiguration(
            mode = PaymentSheet.IntentConfiguration.Mode.Setup(currency),
        )

        // The same palette is passed for light and dark mode below.
        val colors = PaymentSheet.Colors(
            primary = primaryColor(hostActivity),
            surface = backgroundColor(hostActivity),
            component = surfaceColor(hostActivity),
            componentBorder = dividerColor(hostActivity),
            componentDivider = dividerColor(hostActivity),
            onComponent = textColor(hostActivity),
            onSurface = secondaryTextColor(hostActivity),
            subtitle = textColor(hostActivity),
            placeholderText = secondaryTextColor(hostActivity),
            appBarIcon = iconColor(hostActivity),
            error = color(hostActivity, R.color.error)
        )

        val appearance = PaymentSheet.Appearance(
            colorsLight = colors,
            colorsDark = colors,
            shapes = PaymentSheet.Shapes(cornerRadiusDp = 8f, borderStrokeWidthDp = 1f),
            typography = PaymentSheet.Typography(sizeScaleFactor = 1f, fontResId = R.font.nunito),
            primaryButton = PaymentSheet.PrimaryButton(
                colorsLight = PaymentSheet.PrimaryButtonColors(
                    background = null,
                    onBackground = onPrimaryColor(hostActivity),
                    border = dividerColor(hostActivity),
                    onSuccessBackgroundColor = Color.WHITE
                ),
                shape = PaymentSheet.PrimaryButtonShape(cornerRadiusDp = 8f, borderStrokeWidthDp = 1f)
            )
        )

        // Written by the create-intent callback and read by the Completed branch, so it links the
        // two steps of a single presentation.
        var clientSecret: String? = null

        // Reads the key set by PaymentConfiguration.init in onActivityCreated, so that method must
        // already have run with a non-empty stripeKey.
        val publishableKey = PaymentConfiguration.getInstance(hostActivity).publishableKey

        // Replaces any earlier presentation's callback; the sheet reaches it through the
        // forwarding callback built in onActivityCreated.
        wrapper.createIntentCallback = object : CreateIntentCallback {
            override suspend fun onCreateIntent(
                paymentMethod: PaymentMethod,
                shouldSave: Boolean
            ): CreateIntentResult {
                // The pair's first value is used as the client secret when the result succeeds and
                // as the error text when it fails; the second is returned to the sheet.
                val result = Dorderio.paymentRepository.setupIntent(currency, publishableKey)

                return result.second.also {
                    if (it is CreateIntentResult.Failure) {
                        logPurchase(false, product, reason, price, currency)

                        // The hooks and the error dialog are run on the main dispatcher, because
                        // this suspend callback is not guaranteed to be on it.
                        withContext(mainDispatcher()) {
                            onPaymentFailed()
                            showError("setup_intent", result.first)
                        }
                    } else {
                        clientSecret = result.first
                    }
                }
            }
        }

        wrapper.paymentSheetResultCallback = PaymentSheetResultCallback { paymentSheetResult ->
            when (paymentSheetResult) {
                is PaymentSheetResult.Canceled -> {
                    logPurchase(false, product, reason, price, currency)
                    onPaymentCanceled()
                }
                is PaymentSheetResult.Failed -> {
                    logPurchase(false, product, reason, price, currency)
                    onPaymentFailed()
                    showError("payment_sheet", sanitized(errorString(paymentSheetResult.error)))
                }
                is PaymentSheetResult.Completed -> {
                    // createStripe returns null without an activity, in which case the completion
                    // is dropped without logging.
                    createStripe(publishableKey)?.retrieveSetupIntent(clientSecret!!, callback = object :
                        ApiResultCallback<SetupIntent> {
                        override fun onSuccess(result: SetupIntent) {
                            // pay runs in the activity's lifecycle scope; no success is logged
                            // here, so that is left to pay.
                            activity?.lifecycleScope?.launch {
                                pay(result)
                            }
                        }

                        override fun onError(e: Exception) {
                            logPurchase(false, product, reason, price, currency)
                            onPaymentFailed()
                            showError("stripe", sanitized(errorString(e)))
                        }
                    })
                }
            }
        }

        // Read once so the same value drives shippingDetails, the remote-config key and the
        // shipping-address flag.
        val shipping = shippingDetails
        // Fallback billing uses the user's country and saved email and username; nullIfEmpty
        // leaves blank preferences unset.
        val billing = billingDetails ?: PaymentSheet.BillingDetails(
            address = PaymentSheet.Address(country = getUserCountry()),
            email = nullIfEmpty(getString(getDefaultPreferences(), "user_email")),
            name = nullIfEmpty(getString(getDefaultPreferences(), "username"))
        )
        // Nothing is shown when paymentSheet is null, for example when stripeKey was empty or
        // onDestroy ran.
        wrapper.paymentSheet?.presentWithIntentConfiguration(
            intentConfiguration = intentConfiguration,
            configuration = PaymentSheet.Configuration(
                merchantDisplayName = "Example Pty Ltd",
                googlePay = if (!supportsGooglePay) null else PaymentSheet.GooglePayConfiguration(
                    environment = if (AppEnvironment.isProduction || AppEnvironment.isLive) PaymentSheet.GooglePayConfiguration.Environment.Production else PaymentSheet.GooglePayConfiguration.Environment.Test,
                    countryCode = "AU",
                    currencyCode = currency,
                    // amount in the currency's smallest unit
                    amount = (price * 10.0.pow(Currency.getInstance(currency).defaultFractionDigits)).roundToLong()
                ),
                defaultBillingDetails = billing,
                shippingDetails = shipping,
                allowsDelayedPaymentMethods = Dorderio.remoteConfig?.optJSONObject("pricing")?.optBoolean("delayed${if (shipping != null) "_shipping" else ""}_payment_methods") == true,
                allowsPaymentMethodsRequiringShippingAddress = shipping != null,
                appearance = appearance,
                primaryButtonLabel = string(R.string.buy_for_s).format(currencyFormat(currency).format(price))
            )
        )
    }

    /**
     * Success sets the purchase preference flag and grants user consent; analytics always runs,
     * with -1.0 and "USD" standing for a missing price or currency.
     */
    fun logPurchase(success: Boolean, product: String, reason: String, price: Double?, currency: String?) {
        if (success) {
            getDefaultPreferences().putBoolean("prefsKeyMadePurchase", true)
            activity?.provideUserConsent(true)
        }
        Analytics.logPurchase(success, paymentFlow, product, price ?: -1.0, currency ?: "USD", reason)
        // The second logger is called only for a success with a positive price, so free or
        // unknown-price purchases are not reported there.
        if (success && price != null && price > 0) {
            FacebookPurchaseLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency ?: "USD"), bundleOf("flow" to paymentFlow, "product" to product, "reason" to reason))
        }
    }

    /**
     * Uses the same -1.0 and "USD" defaults as logPurchase.
     */
    fun logPurchaseAttempt(product: String, reason: String, price: Double?, currency: String?) {
        Analytics.logPaymentRequested(paymentFlow, product, price ?: -1.0, currency ?: "USD", reason)
    }

    fun onPaymentCanceled() {
    }

    /**
     * Gives wrapper a value with no sheet so later reads do not fail before onActivityCreated.
     */
    fun onCreate() {
        wrapper = PaymentSheetWrapper(null)
    }

    /**
     * The sheet's forwarding callbacks then find null, so a late create request yields a Failure
     * and a late result is ignored.
     */
    fun onDestroy() {
        wrapper.paymentSheet = null
        wrapper.createIntentCallback = null
        wrapper.paymentSheetResultCallback = null
    }

    fun createStripe(key: String) = activity?.let { StripeStandIn() }

    /**
     * An empty key skips setup entirely, leaving the sheet null so showPaymentSheet presents
     * nothing.
     */
    fun onActivityCreated() {
        val key = stripeKey
        if (key.isEmpty()) return
        val activity = activity ?: return
        // These read wrapper when invoked, so showPaymentSheet can swap callbacks per purchase
        // without rebuilding the sheet.
        val createIntentCallback = CreateIntentCallback { paymentMethod, shouldSave ->
            wrapper.createIntentCallback?.onCreateIntent(paymentMethod, shouldSave)
                ?: CreateIntentResult.Failure(IllegalStateException("Stripe wrapper not initialized"))
        }
        val paymentSheetResultCallback = PaymentSheetResultCallback { wrapper.paymentSheetResultCallback?.onPaymentSheetResult(it) }
        // Must come before showPaymentSheet calls PaymentConfiguration.getInstance.
        PaymentConfiguration.init(activity, key)
        val paymentSheet = StripeStandIn.Sheet(paymentSheetResultCallback)
        // Replaces the onCreate wrapper; its callbacks stay null until showPaymentSheet sets them.
        wrapper = PaymentSheetWrapper(paymentSheet)
    }

    /**
     * Shared holder between the long-lived sheet and each presentation's callbacks.
     */
    class PaymentSheetWrapper(
        internal var paymentSheet: StripeStandIn.Sheet?,
        internal var createIntentCallback: CreateIntentCallback? = null,
        internal var paymentSheetResultCallback: PaymentSheetResultCallback? = null
    )
}
