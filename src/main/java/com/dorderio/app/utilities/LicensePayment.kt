package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.MediaItem
import com.dorderio.app.network.model.ApiException
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.ErrorReporter
import org.json.JSONObject

/**
 * The licence purchase of marketplace media: the items to license, the plan offered instead
 * (upsell), and the steps from paying to the licensed assets landing in a brand kit. Payments go
 * through [StripePayment]. Implemented by the licence payment screen (LicensePaymentActivity).
 */
interface LicensePayment : StripePayment {
    val progressMain: View?
    var upsellPrice: Double
    var upsellModel: String
    var licenseables: MutableList<MediaItem>
    var isPaying: Boolean

    /** The label naming the brand kit (own or workspace assets) the licensed items are added to. */
    fun getAddToLabelView(): TextView?
    fun setBrandKitContext(context: BrandKitContext)

    /** Shows which of [creditBasedLicenses] the credits pay for; [creditsUnknown] when no balance came. */
    fun updateCreditLicenses(creditBasedLicenses: List<MediaItem>, creditsUnknown: Boolean)
    fun handleResponse(joResponse: JSONObject, joParams: JSONObject)
    fun processAssets(assetsByLicenseId: Map<String, Collection<BrandKitItem>>, assets: List<BrandKitItem>, joParams: JSONObject)
    suspend fun obtainLicensesSuspend(imagesUsed: List<MediaItem>?, licenseablesUsed: List<MediaItem>)
    fun refreshState()
    fun onPaymentComplete()

    /** The company roles the licences need; the purchase counts once the active company holds them. */
    fun requiredRoles(): Collection<String>
    fun refreshLicenses()
    fun onPurchaseCompleted()
    fun finishPayment(success: Boolean)
    fun retryPayment(joResponse: JSONObject, joParams: JSONObject)

    /** What is being paid for ("argProduct"): the licences, or the plan offered instead. */
    var productVar: String
    /** The items licensed so far on this screen, and the assets the user held licences for already. */
    var licensed: List<MediaItem>
    var previouslyLicensedAssets: List<BrandKitItem>

    fun getLicenseablesList(): MutableList<MediaItem> = licenseables

    fun saveState(outState: Bundle) {
        outState.putBoolean("isPaying", isPaying)
        outState.putDouble("upsellPrice", upsellPrice)
        outState.putString("upsellModel", upsellModel)
    }

    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        isPaying = savedInstanceState.getBoolean("isPaying")
        upsellPrice = savedInstanceState.getDouble("upsellPrice")
        upsellModel = savedInstanceState.getString("upsellModel").orEmpty()
    }

    /** The payment sheet is made for the screen: its wrapper first, then the sheet itself. */
    fun initPaymentSheet() {
        onCreate()
        onActivityCreated()
    }

    fun initExtras(savedInstanceState: Bundle?) {
        productVar = activity?.intent?.getStringExtra("argProduct") ?: "license"
        licensed = emptyList()
        previouslyLicensedAssets = emptyList()
    }

    /** A screen opened from here (sign-in, upgrade) came back done: what the user holds may have changed. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) refreshLicenses()
    }

    /** The licences of [assetsByLicenseId] were obtained: their items count as licensed and leave the cart. */
    fun onLicensed(assetsByLicenseId: Map<String, Collection<BrandKitItem>>, assets: List<BrandKitItem>, joParams: JSONObject, close: Boolean) {
        licensed = licensed + licenseables.filter { it.licenseId in assetsByLicenseId }
        if (!close) assetsByLicenseId.keys.forEach { onRemoveFromCart(it, true) }
    }

    /** An item left the cart: the totals are worked out again. */
    fun onRemoveFromCart(licenseId: String, fromOnLicensed: Boolean) = refreshState()

    /** The screen closes, handing its intent (with what is left to license) back to its caller. */
    fun onFinishWithResult() {
        activity?.run {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}

/** The licensed [assets] go where the user picked them (the bus's "cmdAssetsLicensed"), then [andThen] runs. */
fun LicensePayment.proceedAfterLicensed(assets: List<BrandKitItem>, andThen: () -> Unit) {
    com.dorderio.app.model.Event("cmdAssetsLicensed", data = assets).post()
    andThen()
}

/** The retry offered when the unlock after payment failed offline: the paid result is sent again. */
fun onPaidOfflineAction(payment: LicensePayment, joResponse: JSONObject, joParams: JSONObject): () -> Unit =
    { payment.retryPayment(joResponse, joParams) }

/** The licence could not be obtained: the user is told so and may write to support about [errorCode]. */
fun showLicenseError(activityRef: ActivityRef<*>, joParams: JSONObject, e: ApiException, errorCode: String?, cause: Throwable) {
    val context = activityRef.get() as? Context ?: return
    val reason = errorCode ?: "marketplace_license_error"
    context.showSupportDialog(reason) {
        context.contactSupport(Support.PURCHASE, withDetails = true) {
            it.put("reason", reason).put("request_params", joParams).put("http_status", e.error.status)
                .put("error", formatForReport(ErrorReporter.stackTrace(cause)))
        }
    }
}

/** A stack trace cut to the lines a support report holds. */
fun formatForReport(stackTrace: String): String = stackTrace.lineSequence().take(30).joinToString("\n")
