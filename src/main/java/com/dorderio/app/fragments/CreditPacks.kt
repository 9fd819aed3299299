/*
 * Shows a screen of credit packs bought through in-app billing, with one button and two text views
 * per product. Product buttons are matched to `productSkus` by position: `bProduct1`,
 * `tvProduct1Price` and `tvProduct1Credit` belong to the first sku, and so on. The shared view
 * model holds the selection; this fragment sends taps to it and redraws from its state flow.
 * Billing results arrive through the `CreditsIab` callbacks. `onSkuDetailsLoaded` fills
 * `skuDetails`, which price display, selection and lookup then read.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.utilities.Constants
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.CreditsIab
import com.dorderio.app.utilities.IabProducts
import com.dorderio.app.utilities.PaymentState
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.isValidatedHeavy
import com.dorderio.app.utilities.updateUsage
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.viewmodel.credits.CreditPacksEffect
import com.dorderio.app.viewmodel.credits.CreditPacksState
import com.dorderio.app.viewmodel.credits.CreditPacksViewModel
import com.dorderio.core.base.decimalFormatSymbols
import com.dorderio.core.base.dp
import com.dorderio.core.base.narrowed
import com.dorderio.core.base.prefs
import com.dorderio.core.base.resourceId
import com.dorderio.core.base.setBoolean
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.extractInt
import com.dorderio.core.util.report
import com.dorderio.pdf.R
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CreditPacks : ScreenFragment(), CreditsIab {

    override fun onDestroyView() {
        super<ScreenFragment>.onDestroyView()
    }

    override var purchases: List<Purchase>? = null
    override var paymentState: PaymentState? = null
    override lateinit var wrapper: StripePayment.PaymentSheetWrapper
    /**
     * Sku details keyed by sku id, filled only in `onSkuDetailsLoaded`. Until then, lookups return
     * null and prices fall back to stored amounts.
     */
    private val skuDetails: MutableMap<String, SkuDetails> = mutableMapOf()
    override val productIds: List<String> = IabProducts.inAppPurchaseSkuIds
    override var purchaseToken: String? = null
    override var promoCode: String = ""
    override var paymentMethod: PaymentMethod = PaymentMethod.GOOGLE
    override var pendingPurchase: Boolean? = false
    override var iabInstance: com.dorderio.app.utilities.BillingHelper? = null
    override var iabFlavor: String? = null

    private val viewModel by activityViewModels<CreditPacksViewModel>()

    override var countryCode = ""

    override fun getShippingDetails(): AddressDetails? = null

    override fun getBillingDetails(): PaymentSheet.BillingDetails? = null

    override fun getPaymentMetadata(): Map<String, String>? = null

    override var onDone: (() -> Unit)? = null

    override val screen get() = Screen.CREDIT_PACKS

    override val layoutId get() = R.layout.fragment_credit_packs

    override val analyticsTag = "Credit IAB"

    // UI

    private var lastState: CreditPacksState? = null

    /**
     * On the first render `lastState` is null, so a null `selectedId` leaves every button
     * untouched. Any non-null id highlights its button and clears all the others.
     */
    private fun renderState(state: CreditPacksState) {
        val selectedId = state.selectedId
        if (selectedId != lastState?.selectedId) {
            // Highlight selected product
            productSkus.forEachIndexed { index, productId ->
                val bProduct = requireView().findViewById<View>(resourceId("bProduct${(index + 1)}", "id"))

                setSelectedAnimated(bProduct, productId == selectedId)
            }
        }
        lastState = state
    }

    private fun setSelectedAnimated(view: View, selected: Boolean) {
        view.setSelected(selected)
        // Raises a selected button to 8dp of elevation and drops the others back to 0.
        view.animate().translationZ((if (view.isSelected) 8f.dp.toFloat() else 0f))
    }

    /**
     * A first tap selects a product, and a second tap on the same product confirms it. If no price
     * is known, the tracking label becomes "?" plus the locale decimal separator plus "??", e.g.
     * "?,??" where the separator is a comma.
     */
    private fun onProductClicked(id: String, bProduct: View) {
        if (id == viewModel.state.value.selectedId) {
            viewModel.confirmSelection()
        } else {
            val trackingSku = getSkuPrice(id, skuDetails[id], paymentMethod)
            viewModel.select(id, trackingSku ?: "?${decimalFormatSymbols.decimalSeparator}??")
            viewModel.setSelectedDetails(skuDetails[id])
        }
    }

    override val trackingKey = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super<ScreenFragment>.onCreate(savedInstanceState)
        // Runs only on first creation, so a recreated fragment doesn't track the screen or write
        // the preference again.
        if (savedInstanceState == null) {
            trackScreen("credit packs")
            userPrefs.setBoolean("prefsKeySeenCreditPacksScreen", true)
        }
    }

    override fun onStart() {
        super<ScreenFragment>.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<ScreenFragment>.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super<ScreenFragment>.onDestroy()
    }

    override fun onDismissed() {
        // Goes through `onBackPressed`, so a dismissal also runs `updateUsage`.
        onBackPressed()
    }

    override fun onBackPressed(): Boolean {
        updateUsage()
        return false
    }

    // IAB

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Index 0 binds to `bProduct1`, so the layout needs a `bProductN` view for every sku, or
        // `findViewById` returns null.
        for ((index, sku) in productSkus.withIndex()) {
            val bProduct = requireView().findViewById<View>(resourceId("bProduct${(index + 1)}", "id"))
            bProduct.setOnClickListener { onProductClicked(sku, it) }
        }

        initIab()

        // Both flows are collected in the fragment's `lifecycleScope`, starting here after
        // `initIab`.
        viewModel.state
            .distinctUntilChanged { old, new -> old == new }
            .onEach(::renderState)
            .launchIn(lifecycleScope)

        viewModel.effects
            .onEach { effect ->
                when (effect) {
                    // A `Purchased` effect with a null token is ignored.
                    CreditPacksEffect.Unit -> onBillingReset()

                    is CreditPacksEffect.Purchased -> effect.token?.let { onCreditsPurchased(it) }
                }
            }
            .launchIn(lifecycleScope)
    }

    /**
     * The credit amount comes from the sku details only for Google payments with loaded details.
     * Otherwise it is read from preferences by sku prefix; "credits.1.1".substringBeforeLast('.')
     * gives "credits.1", so a sku starting with "credits.1" reads `smallCreditPackAmount`. A sku
     * matching no prefix shows 0.
     */
    override fun updatePrices(paymentMethod: PaymentMethod) {
        for ((index, sku) in productSkus.withIndex()) {
            val details = skuDetails[sku]
            val amount = (if (paymentMethod == PaymentMethod.GOOGLE && details != null)
                details.a()?.extractInt()
            else null) ?: when {
                sku.startsWith("credits.1.1".substringBeforeLast('.')) -> prefs().getInt("smallCreditPackAmount", Constants.defaultSmallCreditPackAmount)
                sku.startsWith("credits.2.1".substringBeforeLast('.')) -> prefs().getInt("mediumCreditPackAmount", Constants.defaultMediumCreditPackAmount)
                sku.startsWith("credits.3.1".substringBeforeLast('.')) -> prefs().getInt("largeCreditPackAmount", Constants.defaultLargeCreditPackAmount)
                else -> 0
            }

            (requireView().findViewById<View>(resourceId("tvProduct${(index + 1)}Price", "id")) as TextView).text = getSkuPrice(sku, details, paymentMethod)
            (requireView().findViewById<View>(resourceId("tvProduct${(index + 1)}Credit", "id")) as TextView).text = amount.narrowed()
        }
    }

    override fun isEmbedded() = false

    override fun isConsumable() = true

    /**
     * Tries the key derived by `skuOf` first, then the raw product string.
     */
    override fun findSkuDetails(product: String): SkuDetails? = skuDetails[skuOf(product)] ?: skuDetails[product]

    override fun onSkuDetailsLoaded(details: List<SkuDetails>) {
        // A sku with no matching details is reported, not thrown, and stays absent from the map.
        for (id in productSkus) {
            (details.firstOrNull { it.sku == id })?.let { d ->
                skuDetails[id] = d
            } ?: run {
                Exception("Could not find IAB details of $id").report()
            }
        }

        // The default pack comes from the cloud config path `pricing.fluer.comparison_pack`. If
        // the config or either object is missing, it falls back to the second sku, or the last one
        // when there are fewer than two. An empty `productSkus` makes `last()` throw.
        val id =
                Dorderio.cloudConfig?.optJSONObject("pricing")
                        ?.optJSONObject("fluer")?.optString("comparison_pack")
                        ?: productSkus.let { l -> l.getOrNull(1) ?: l.last() }

        skuDetails[id]?.let { viewModel.setSelectedDetails(it) }

        // Loaded details only change the display for Google payments, since other methods keep
        // their stored amounts.
        if (paymentMethod == PaymentMethod.GOOGLE)
            updatePrices(paymentMethod)

        // Picks the default only when nothing is selected yet, so an earlier user choice is not
        // overwritten.
        if (isValidatedHeavy && viewModel.state.value.selectedId == null)
            viewModel.select(id, getSkuPrice(id, skuDetails[id], paymentMethod))
    }

    /**
     * These billing callbacks are no-ops and change nothing on this screen.
     */
    override fun onPurchaseCancelled() {}

    override fun onBillingConnectionChanged(connected: Boolean) {}

    override fun onPurchaseStarted() {}

    override fun onPurchaseFailed() {}

    override fun onPricesUpdated() {}

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
