/*
 * Fetches and caches pricing, picks the Stripe publishable key resource for each product line, and
 * forwards licensing, setup-intent, payment, subscription and purchase-validation requests to
 * ApiService. One-off prices and subscription prices are kept in the injected Cache, so a
 * non-empty cache skips the network on later calls. A Stripe SetupIntent is turned into JSON by
 * the json extension, and attachSource sends that JSON through processGatewayPayment. Most request
 * methods move onto dispatchers.io first and then delegate to the matching request function.
 */
package com.dorderio.app.network

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.AppEnvironment
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Cache
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.str
import com.dorderio.core.base.gson
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.normalizeKey
import com.dorderio.core.util.toApiValue
import com.dorderio.core.util.withContextOrNull
import com.dorderio.pdf.R
import com.google.gson.reflect.TypeToken
import com.stripe.android.model.SetupIntent
import di.AppDispatchers
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Singleton scope means every caller shares this one Cache instance and the prices stored in it.
 */
@Singleton
class PaymentRepository @Inject constructor(
    internal val api: ApiService,
    private val legacyCache: Cache,
    @Named("Dispatchers") private val dispatchers: AppDispatchers
) {
    /**
     * Returns true at once if any one-off price is cached. Otherwise it reads the user endpoint
     * and stores each key's "usd" value, so {"pack10":{"usd":4.99}} caches pack10 as 4.99.
     */
    suspend fun fetchOneOffPricing(): Boolean {
        if (legacyCache.oneOffPrices.isNotEmpty())
            return true
        val result = withContextOrNull(ioDispatcher()) {
            val response = api.fetchUser()
            // A 204 with no body becomes an empty object and counts as success. Any other status
            // with null data yields null, which makes the method return false.
            val prices = response.data ?: if (response.statusCode == 204) JSONObject() else null

            // For null prices this comparison is false, so a null response skips both branches and
            // caches nothing.
            if (prices?.length() == 0) {
                // Keeps the cache non-empty so that an empty response is not fetched again
                legacyCache.oneOffPrices["placeholder"] = 0.0
            } else if (prices != null) {
                // Each entry must be an object with a numeric "usd" field, because getJSONObject
                // and getDouble throw on anything else.
                prices.keys()?.forEach { key ->
                    legacyCache.oneOffPrices[key] = (prices.getJSONObject(key)).getDouble("usd")
                }
            }

            prices != null
        }
        // A null result from withContextOrNull counts as false, the same as a failed fetch.
        return result == true
    }

    /**
     * Returns product to (normalized period key to amount), cached per plan. Given prices
     * {"Monthly":{"pro_card":[{"amount":9.99}]}}, this yields result["pro"][normalized "Monthly"]
     * = 9.99.
     */
    suspend fun fetchSubscriptionPricing(plan: String): MutableMap<String, MutableMap<String, Double>>? {
        var result = legacyCache.subscriptionPrices[plan]
        if (result == null) {
            result = withContextOrNull(ioDispatcher()) {
                // The "business" plan is requested as "pro_team", but the result is still cached
                // under "business".
                val joTeam = api.fetchPlan(plan.takeUnless { it == "business" } ?: "pro_team").data
                val prices = joTeam?.optJSONObject("prices")
                if (prices == null)
                    null
                else {
                    val result = mutableMapOf<String, MutableMap<String, Double>>()

                    for (periodKey in prices.keys()) {
                        val period = prices.getJSONObject(periodKey)

                        for (interval in period.keys()) {
                            val joPaymentMethods = period.optJSONArray(interval)
                            // This uses the first array element's "amount". When the value is not
                            // an array, or that element is missing, it falls back to reading the
                            // value as a plain number, and gets NaN if it is neither.
                            val amount = joPaymentMethods?.optJSONObject(0)?.optDouble("amount") ?: period.optDouble(interval)

                            // Entries with no usable amount are dropped instead of being stored as
                            // NaN.
                            if (amount.isNaN())
                                continue

                            val product = interval.substringBefore('_')
                            // This shadows the loop variable, so from here on interval means the
                            // normalized outer period key, not the inner key.
                            val interval = periodKey.normalizeKey()

                            // A second inner key with the same prefix in the same period
                            // overwrites the earlier amount.
                            result[product]?.set(interval, amount) ?: run {
                                result[product] = mutableMapOf(interval to amount)
                            }
                        }
                    }

                    // Only a parsed result is cached, which includes an empty map. A missing
                    // "prices" object returns null uncached, so the next call fetches again.
                    legacyCache.subscriptionPrices[plan] = result
                    result
                }
            }
        }
        return result
    }

    companion object {
        /**
         * A live key is chosen when forceLive is set or isLive is true. Otherwise the test key is
         * used. The other four keys below follow the same rule with their own resources.
         */
        val businessKey: String
            get() = str(when {
                !AppEnvironment.forceLive -> when {
                    AppEnvironment.isLive -> R.string.business_stripe_key_live
                    else -> R.string.business_stripe_key_test
                }
                else -> R.string.business_stripe_key_live
            })
        val licenseKey: String
            get() = str(when {
                !AppEnvironment.forceLive -> when {
                    AppEnvironment.isLive -> R.string.license_stripe_key_live
                    else -> R.string.license_stripe_key_test
                }
                else -> R.string.license_stripe_key_live
            })
        val printKey: String
            get() = str(when {
                !AppEnvironment.forceLive -> when {
                    AppEnvironment.isLive -> R.string.print_stripe_key_live
                    else -> R.string.print_stripe_key_test
                }
                else -> R.string.print_stripe_key_live
            })
        val proKey: String
            get() = str(when {
                !AppEnvironment.forceLive -> when {
                    AppEnvironment.isLive -> R.string.pro_stripe_key_live
                    else -> R.string.pro_stripe_key_test
                }
                else -> R.string.pro_stripe_key_live
            })
        val upsellKey: String
            get() = str(when {
                !AppEnvironment.forceLive -> when {
                    AppEnvironment.isLive -> R.string.upsell_stripe_key_live
                    else -> R.string.upsell_stripe_key_test
                }
                else -> R.string.upsell_stripe_key_live
            })
    }

    /**
     * Converts SetupIntent into JSONObject, wrapped in a "setupIntent" object
     */
    internal val SetupIntent.json: JSONObject
        get() = newJsonObject().put("setupIntent",
            JSONObject().apply {
                put("id", this@json.id)
                // The cancellation reason's enum name is converted by toApiValue and is null when
                // there is none.
                put("cancellation_reason", this@json.cancellationReason?.name?.toApiValue())
                put("created", this@json.created)
                put("countryCode", this@json.countryCode)
                put("client_secret", this@json.clientSecret)
                put("description", this@json.description)
                put("livemode", this@json.isLiveMode)
                put("payment_method", this@json.paymentMethodId)
                // The Gson JSON text is parsed back into an org.json JSONArray, so the list is
                // nested as an array and not as a string.
                put("payment_method_types",
                    JSONArray(gson().toJson(this@json.paymentMethodTypes, object : TypeToken<List<String>>() {}.type)))
                // status, usage, last_setup_error and next_action hold each enum's code, or null
                // when the field is absent.
                put("status", this@json.status?.code)
                put("usage", this@json.usage?.code)
                put("last_setup_error", this@json.lastSetupError?.code)
                put("next_action", this@json.nextActionType?.code)
                // org.json's put with a null value removes the key, so these two keys are always
                // left out. Any null field above is left out the same way, rather than written as
                // JSON null.
                put("automatic_payment_methods", null)
                put("payment_method_configuration_details", null)
                put("object", "setup_intent")
            }
        )

    /**
     * The !! throws if the media carries no purchase. joParams falls back to obtainLicense's empty
     * default.
     */
    suspend fun obtainLicenseFor(
        licenseable: MediaItem,
        brandKitContext: BrandKitContext,
        expectingType: BrandKitAssetType? = null) =
        obtainLicense(
            joPurchase = licenseable.joPurchase!!,
            thumbSize = licenseable.thumbSize,
            licenseContentType = licenseable.contentType,
            brandKitContext = brandKitContext,
            expectingType = expectingType
        )

    /** The licence for stock [media] (the purchase it carries), as the kit items it became. */
    suspend fun licenseMedia(media: MediaItem, brandKitContext: BrandKitContext) = obtainLicenseFor(media, brandKitContext)

    suspend fun obtainLicense(
        joPurchase: JSONObject,
        joParams: JSONObject = newJsonObject(),
        thumbSize: Size?,
        licenseContentType: String?,
        brandKitContext: BrandKitContext,
        expectingType: BrandKitAssetType? = null
    ): List<BrandKitItem> =
        withContext(dispatchers.io) {
            // The arguments are passed in the order joParams, joPurchase, context, thumbSize,
            // expectingType, contentType, which differs from obtainLicense's own parameter order.
            this@PaymentRepository.obtainLicenseResult(joParams, joPurchase, brandKitContext, thumbSize, expectingType, licenseContentType)
        }

    /**
     * put changes the caller's joParams in place, adding "source", and always goes to the card
     * gateway.
     */
    suspend fun attachSource(setupIntent: SetupIntent, joParams: JSONObject) =
        processGatewayPayment(joParams.put("source", setupIntent.json))

    /**
     * This runs on the caller's dispatcher. Because the when is used as an expression, a new
     * PaymentMethod value will not compile until it gets an endpoint here.
     */
    suspend fun processGatewayPayment(joParams: JSONObject, method: PaymentMethod = PaymentMethod.CARD) =
        api.execute<JSONObject>(
            when (method) {
                // Both Google methods share the one google-wallet endpoint.
                PaymentMethod.GOOGLE, PaymentMethod.GOOGLE_PAY -> "payment/gateway/google-wallet/process"
                PaymentMethod.CARD -> "payment/gateway/stripe/process"
            },
            joParams.toRequestBody()
        )

    internal suspend fun processPayment(joParams: JSONObject, product: String?, method: PaymentMethod = PaymentMethod.CARD) =
        withContext(dispatchers.io) {
            this@PaymentRepository.processPaymentRequest(product, joParams, method)
        }

    suspend fun setupIntent(currency: String, key: String) =
        withContext(dispatchers.io) {
            this@PaymentRepository.setupIntentRequest(currency, key)
        }

    /**
     * The plan default is evaluated before the switch to IO, so an unsupported product throws
     * IllegalArgumentException on the calling dispatcher.
     */
    suspend fun subscribeWithSetupIntent(
        setupIntent: SetupIntent,
        currency: String,
        product: String,
        discountCode: String? = null,
        plan: String = product.let {
            // For example, "com.dorderio.pro.business.monthly" gives "business" and
            // "com.dorderio.pro.monthly.7" gives "pro".
            when {
                // Business takes priority over monthly/weekly
                it.contains(".business.") -> "business"
                // Each literal minus its last segment is a prefix, e.g.
                // "com.dorderio.pro.weekly.2" gives "com.dorderio.pro.weekly".
                it.startsWith("com.dorderio.pro.weekly.2".substringBeforeLast('.')) ||
                        it.startsWith("com.dorderio.pro.monthly.2".substringBeforeLast('.')) -> "pro"
                // A product matches when it starts with productPrefix minus its last dot-separated
                // segment.
                it.startsWith(AppEnvironment.productPrefix.substringBeforeLast('.')) -> {
                    "pro"
                }
                else -> throw IllegalArgumentException("Unsupported subscription product $product")
            }
        }
    ) = withContext(dispatchers.io) {
        this@PaymentRepository.subscribeWithSetupIntentRequest(plan, product, setupIntent, discountCode, currency)
    }

    /**
     * product defaults to the purchase's first SKU, then to the details' SKU. isSubscription is
     * false when productDetails is null.
     */
    suspend fun validate(purchase: Purchase, productDetails: SkuDetails?,
        product: String? = purchase.skus.firstOrNull() ?: productDetails?.sku,
        isSubscription: Boolean = productDetails?.type == BillingClient.SkuType.SUBS) =
        withContext(dispatchers.io) {
            // A null product is sent as an empty string.
            this@PaymentRepository.validatePurchase(purchase, isSubscription, product.orEmpty(), productDetails)
        }

    /** The card prices of the one-off products (credit packs), fetched once into the cache. */
    suspend fun fetchPricing(): Boolean = fetchOneOffPricing()
}
