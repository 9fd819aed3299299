/*
 * An abstract screen that lists media items awaiting a license and runs payment through the
 * LicensePayment interface, whose state it holds in its fields. onCreate builds the item list from
 * intent extras merged with a process-wide cart, then restores payment state and prepares the
 * payment sheet before the base onCreate runs. Lifecycle callbacks are forwarded to both
 * RecyclerActivity and LicensePayment. The shared cart is replaced on finish when add-to-cart was
 * chosen, trimmed when items are licensed or removed, and cleared after a closing license.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.MediaItem
import com.dorderio.app.utilities.LicensePayment
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.proceedAfterLicensed
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.drawable
import com.dorderio.core.util.bindOptional
import com.dorderio.core.util.getJsonExtra
import com.dorderio.core.util.tintDrawable
import com.dorderio.core.util.toJson
import com.dorderio.core.view.CollapsingToolbarLayoutWithScrimListener
import com.dorderio.pdf.R
import org.json.JSONObject

abstract class LicensePaymentActivity : RecyclerActivity<MediaItem>(), LicensePayment {

    companion object {
        private const val ADD_TO_CART = "ADD_TO_CART"
        /**
         * Held in the companion, so every instance shares it and it outlives a finished screen;
         * entries are matched by licenseId.
         */
        val shoppingCart = mutableListOf<MediaItem>()
    }

    override val progressMain: View? by bindOptional(R.id.progressMain)
    override var upsellPrice: Double = 0.0
    override var upsellModel: String = ""
    override lateinit var wrapper: StripePayment.PaymentSheetWrapper
    override lateinit var productVar: String
    override lateinit var licenseables: MutableList<MediaItem>
    override lateinit var licensed: List<MediaItem>
    override lateinit var previouslyLicensedAssets: List<BrandKitItem>
    override var isPaying: Boolean = false
    protected var showingItem: MediaItem? = null
    private var showingScrim = false
    private var addToCart = false

    override val menuId: Int
        get() = R.menu.add_to_cart

    // Only use the default foreground color while the collapsed toolbar scrim is shown
    override val toolbarForegroundColor: Int
        get() = if (showingScrim) super.toolbarForegroundColor else -1

    override val doInitialRefreshFromNetwork: Boolean
        get() = false

    /**
     * View.VISIBLE is 0, so the screen counts as idle whenever the progress view is not visible.
     */
    override val isIdle: Boolean
        get() = getProgressVisibility() != 0

    override val activity: LicensePaymentActivity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        val item = intent.getJsonExtra<MediaItem>("item")
        // The list extra wins, then a single "item" extra, then an empty list.
        licenseables = intent.getJsonExtra<MutableList<MediaItem>>("argLicenseables") ?: item?.let { mutableListOf(it) } ?: mutableListOf()
        // Saved state wins; on first launch the flag is true when the first licenseable is already
        // in the cart, so reopening a carted item keeps it carted on finish.
        addToCart = savedInstanceState?.getBoolean(ADD_TO_CART) ?: licenseables.firstOrNull()?.let { first -> shoppingCart.any { it.licenseId == first.licenseId } } ?: false
        // Cart entries are appended and duplicates dropped by licenseId, keeping the first
        // occurrence, so intent items win over their cart copies.
        licenseables = licenseables.asSequence().plus(shoppingCart).distinctBy(MediaItem::licenseId).toMutableList()

        showingItem = item ?: licenseables.firstOrNull()

        // licenseables and showingItem are already set when these two calls run.
        restoreState(savedInstanceState)
        initPaymentSheet()

        super<RecyclerActivity>.onCreate(savedInstanceState)

        (collapsingToolbar as? CollapsingToolbarLayoutWithScrimListener)?.setScrimListener { shown ->
            showingScrim = shown
            toolbarTransparent = !shown
            // The icon is tinted again because toolbarForegroundColor depends on showingScrim.
            supportActionBar?.setHomeAsUpIndicator(tintDrawable(drawable(navigationIconId), toolbarForegroundColor))
            invalidateOptionsMenu()
        }

        setTitle(R.string.confirm_and_pay)
    }

    override fun onCreateExtras(savedInstanceState: Bundle?) {
        super.onCreateExtras(savedInstanceState)
        initExtras(savedInstanceState)
        // With nothing to pay for, the screen closes at once.
        if (licenseables.isEmpty())
            finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        super<LicensePayment>.saveState(outState)
        outState.putBoolean(ADD_TO_CART, addToCart)
    }

    override fun onDestroy() {
        super<LicensePayment>.onDestroy()
        super<RecyclerActivity>.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<RecyclerActivity>.onActivityResult(requestCode, resultCode, data)
        super<LicensePayment>.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add_to_cart) {
            // Setting the flag before finish makes finish() copy licenseables into the cart.
            addToCart = true
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun getLicenseablesList(): MutableList<MediaItem> = licenseables

    override fun onRefreshDone() {
    }

    override fun onLicensed(assetsByLicenseId: Map<String, Collection<BrandKitItem>>, assets: List<BrandKitItem>, joParams: JSONObject, close: Boolean) {
        // A closing license empties the cart and clears the flag; otherwise only the newly
        // licensed ids leave the cart.
        if (close) {
            addToCart = false
            shoppingCart.clear()
            setResult(Activity.RESULT_OK)
            // New assets are joined with previously licensed ones, and finish runs only when
            // proceedAfterLicensed calls back.
            proceedAfterLicensed(assets + previouslyLicensedAssets) { finish() }
        } else
            shoppingCart.removeAll { assetsByLicenseId.containsKey(it.licenseId) }

        super<LicensePayment>.onLicensed(assetsByLicenseId, assets, joParams, close)
    }

    override fun onRemoveFromCart(licenseId: String, fromOnLicensed: Boolean) {
        shoppingCart.removeAll { it.licenseId == licenseId }

        // removeAll returns true only if something was removed, so the interface callback and
        // refresh run only for ids present in the list.
        if (licenseables.removeAll { it.licenseId == licenseId }) {
            super<LicensePayment>.onRemoveFromCart(licenseId, fromOnLicensed)
            refreshAdapter()
        }

        // An empty list closes the screen unless a payment is still in progress.
        if (licenseables.isEmpty() && !isPaying)
            finish()
    }

    override fun onFinishWithResult() {
        // The remaining list goes back under the same key that onCreate reads.
        intent.putExtra(
            /* name = */ "argLicenseables",
            /* value = */ licenseables.toJson()
        )
        super<LicensePayment>.onFinishWithResult()
    }

    override fun finish() {
        // The cart is replaced by the current list, which already holds the earlier cart entries
        // merged in onCreate.
        if (addToCart) {
            shoppingCart.clear()
            shoppingCart += licenseables
        }

        super.finish()
    }

}
