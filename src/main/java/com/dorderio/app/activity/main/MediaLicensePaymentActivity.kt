/*
 * Paying runs in a fixed order: pay marks a payment as running and opens the payment sheet, the
 * sheet's result is kept as the card source, and onPaymentComplete then requests every licence in
 * a coroutine. The licences come back grouped by licence id into processAssets, which ends the
 * payment and passes the assets on to onLicensed. refreshState is called after each change to
 * isPaying, the credit licences or the payment's end, so the pay button always shows the current
 * total and enabled state.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.MediaItem
import com.dorderio.app.network.PaymentRepository
import com.dorderio.app.utilities.AddToLabelUpdater
import com.dorderio.app.utilities.ParseBrandKitAsset
import com.dorderio.core.base.formatString
import com.dorderio.core.util.bind
import com.dorderio.core.util.doOnLaidOut
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * The licence payment of marketplace media: the shown item's image heads the cart of items to
 * license; Pay takes the card through the payment sheet, and each licence is then obtained with it
 * and lands in the picked brand kit. Written from its pieces (ShowOnLaidOut, UpdateContentHeight,
 * LoadLargerVersion and their callbacks) and the [com.dorderio.app.utilities.LicensePayment] members.
 */
class MediaLicensePaymentActivity : LicensePaymentActivity() {
    private val coordinator: CoordinatorLayout by bind(R.id.coordinator)
    val imageView: ImageView by bind(R.id.imageView)
    val spacer: View by bind(R.id.spacer)
    private val footer: View by bind(R.id.footer)
    private val btnPay: Button by bind(R.id.btnPay)
    var coordinatorHeight = 0
    var headerHeight = 0
    var contentHeightUpdated = false
    /**
     * Sent with each licence request; setBrandKitContext replaces it when another brand kit is
     * picked.
     */
    private var brandKitContext = BrandKitContext.USER_ASSETS
    /**
     * Items that credits pay for are left out of the total; the list is empty while the credits
     * are unknown.
     */
    private var creditLicenses = emptyList<MediaItem>()
    /** The card's source once the sheet took it; each licence request is sent with it. */
    private var joSource = JSONObject()

    override val layoutId: Int get() = R.layout.activity_media_license_payment
    override val stripeKey: String get() = PaymentRepository.licenseKey
    override val paymentFlow: String get() = "cc"
    val currentItem: MediaItem? get() = showingItem
    val totalHeight: Int get() = coordinatorHeight
    val footerHeight: Int get() = footer.height
    /**
     * Zero when the window has no root insets yet, e.g. before it is attached.
     */
    val topInset: Int get() = ViewCompat.getRootWindowInsets(window.decorView)?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
    /** Large screens take the web-sized image, others the tablet one. */
    val isWeb: Boolean get() = resources.configuration.smallestScreenWidthDp >= 720
    /**
     * Example: licenseables priced 2, 3 and 5, where the 3 is already paid and the 5 is in
     * creditLicenses, give a total of 2.
     */
    private val total: Double get() = licenseables.filter { !it.paid && !it.includedInSubscription && it !in creditLicenses }.sumOf { it.price }

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        super.onCreateView(savedInstanceState)
        AddToLabelUpdater(this)(brandKitContext)
        btnPay.setOnClickListener { pay() }
        // Runs before the check for a shown item, so the pay button is set up even when there is
        // no image to lay out.
        refreshState()
        val item = showingItem ?: return
        // One width holder is shared by the on-laid-out step and the larger-image loader, so both
        // read the same measured width.
        val coordinatorWidth = Ref.IntRef()
        val updateContentHeight: MediaLicensePaymentActivity.(Boolean) -> Unit = UpdateContentHeight(item)::updateContentHeight
        coordinator.doOnLaidOut(ShowOnLaidOut(coordinatorWidth, this, updateContentHeight, item,
            LoadLargerVersion(item, updateContentHeight, this, coordinatorWidth)::loadLargerVersion)::onLaidOut)
    }

    override fun getInitialItems(): List<MediaItem> = licenseables

    override fun getItemLayoutRes(viewType: Int) = R.layout.item_license_cart

    override fun createViewHolder(v: View, viewType: Int): DefaultViewHolder = object : DefaultViewHolder(v) {
        override fun bind(position: Int, item: MediaItem) {
            v.findViewById<TextView>(R.id.tvTitle).text = item.label ?: item.licenseId
            v.findViewById<TextView>(R.id.tvPrice).text = formatString(R.string.price_usd, item.price)
        }
    }

    private fun pay() {
        isPaying = true
        refreshState()
        // The charge is the total at the moment Pay is tapped; the licences are requested only
        // once the sheet returns a setup intent.
        showPaymentSheet(productVar, "license", total, "USD") { setupIntent ->
            joSource = JSONObject().put("source", with(Dorderio.paymentRepository) { setupIntent.json })
            onPaymentComplete()
        }
    }

    override fun getAddToLabelView(): TextView? = findViewById(R.id.tvAddTo)

    override fun setBrandKitContext(context: BrandKitContext) {
        brandKitContext = context
    }

    override fun updateCreditLicenses(creditBasedLicenses: List<MediaItem>, creditsUnknown: Boolean) {
        // With unknown credits no item counts as credit-paid, so the total charges every unpaid
        // item that is not included in the subscription.
        creditLicenses = if (creditsUnknown) emptyList() else creditBasedLicenses
        refreshState()
    }

    /** A licence answer (its "info" assets) is taken as the licences it holds. */
    override fun handleResponse(joResponse: JSONObject, joParams: JSONObject) {
        val info = joResponse.optJSONArray("info")
        // A missing "info" array gives a length of 0 and so no assets; entries the parser turns
        // into null are dropped.
        val assets = (0 until (info?.length() ?: 0)).mapNotNull { ParseBrandKitAsset(this)(info!!.getJSONObject(it)) }
        // Assets without a licence id stay in the full list but are not put in the by-id map.
        processAssets(assets.filter { it.licenseId != null }.groupBy { it.licenseId!! }, assets, joParams)
    }

    override fun processAssets(assetsByLicenseId: Map<String, Collection<BrandKitItem>>, assets: List<BrandKitItem>, joParams: JSONObject) {
        // The payment counts as a success when at least one asset came back; nothing is licensed
        // otherwise.
        finishPayment(assets.isNotEmpty())
        if (assets.isNotEmpty())
            // The last argument is true only when every licenseable's id received assets.
            onLicensed(assetsByLicenseId, assets, joParams, licenseables.all { it.licenseId in assetsByLicenseId })
    }

    override suspend fun obtainLicensesSuspend(imagesUsed: List<MediaItem>?, licenseablesUsed: List<MediaItem>) {
        // Each request gets its own copy of the card source, so a change one request makes to its
        // parameters does not reach the next.
        val joParams = JSONObject(joSource.toString())
        val byLicenseId = mutableMapOf<String, Collection<BrandKitItem>>()
        try {
            for (item in licenseablesUsed) {
                // Items without a purchase or a licence id are skipped; the key is evaluated
                // before the request, so no request is sent for them.
                val purchase = item.joPurchase ?: continue
                byLicenseId[item.licenseId ?: continue] = Dorderio.paymentRepository.obtainLicense(
                    purchase, JSONObject(joParams.toString()), item.thumbSize, item.contentType, brandKitContext)
            }
        } catch (e: Exception) {
            showCommonError(e.message ?: getString(R.string.something_went_wrong), true)
        }
        processAssets(byLicenseId, byLicenseId.values.flatten(), joParams)
    }

    /** The pay button tells the total still to pay; it waits while a payment runs. */
    override fun refreshState() {
        btnPay.text = formatString(R.string.pay_s, formatString(R.string.price_usd, total))
        // Disabled when there is nothing to license or while a payment runs.
        btnPay.isEnabled = licenseables.isNotEmpty() && !isPaying
    }

    override fun onPaymentComplete() {
        // Every licenseable is requested, with no list of used images.
        lifecycleScope.launch { obtainLicensesSuspend(null, licenseables.toList()) }
    }

    /**
     * An empty upsellModel requires no roles.
     */
    override fun requiredRoles(): Collection<String> = listOfNotNull(upsellModel.ifEmpty { null })

    override fun refreshLicenses() = refreshAdapter()

    override fun onPurchaseCompleted() = onPaymentComplete()

    override fun finishPayment(success: Boolean) {
        isPaying = false
        progressMain?.visibility = View.GONE
        logPurchase(success, productVar, "license", total, "USD")
        refreshState()
    }

    override fun retryPayment(joResponse: JSONObject, joParams: JSONObject) = handleResponse(joResponse, joParams)
}
