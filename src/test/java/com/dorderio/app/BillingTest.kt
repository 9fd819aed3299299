/*
 * Drives the upgrade, business upgrade and downgrade screens under Robolectric, with
 * BackendStandIn answering for the server and PlayBillingStandIn for the store, and checks what
 * the user ends up owning. Each test starts with a freshly signed-up user, whose session is taken
 * from the backend's sign-up response, and with the monthly plan listed in the store. The @After
 * step empties the store lists, clears the session and stops the backend so that nothing carries
 * into the next test. Store purchases are seeded through setStorePurchase. Results are awaited
 * with waitFor because billing and validation finish asynchronously, and outcomes are read from
 * shown dialogs, isPremium, activity flags and saved preferences.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.activity.DowngradeActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.UpgradeBusinessActivity
import com.dorderio.app.utilities.UnlockFinishedHandler
import com.dorderio.app.widget.PaymentMethodsPicker
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.backend.BackendStandIn
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.getStringSet
import com.dorderio.pdf.R
import com.dorderio.stubs.PlayBillingStandIn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * Store product id of the monthly plan, used for the listed product, the seeded purchase and
     * the sku expected in the management link.
     */
    private val monthly = "com.dorderio.pro.monthly.3"

    /**
     * Message texts of the dialogs still showing, so an error dialog that has been dismissed no
     * longer counts.
     */
    private fun shownMessages() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    /** Signs a new user up on the backend stand-in and keeps their session. */
    private fun signUpUser() {
        // nanoTime in the address gives every sign-up its own email, so a second sign-up within
        // one test creates a separate account.
        val body = JSONObject().put("email", "bo${System.nanoTime()}@example.com").put("password", "secret")
        // The call runs synchronously; the response body is parsed as JSON and saved as the
        // session, and use closes the response.
        OkHttpClient().newCall(Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()).execute()
            .use { saveUserSession(JSONObject(it.body!!.string())) }
    }

    /** The store reports a new purchase of the monthly plan (the backend keeps its orders between tests). */
    private fun setStorePurchase() = Purchase(
        JSONObject().put("orderId", "GPA.${System.nanoTime()}").put("productId", monthly).put("purchaseToken", "token-${System.nanoTime()}")
            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("autoRenewing", true).toString(), ""
    ).also { PlayBillingStandIn.setTestPurchases(listOf(it)) }

    @Before
    fun signUp() {
        startBackendStandIn()
        signUpUser()
        // 12_990_000 micros is 12.99 USD, matching the price string.
        PlayBillingStandIn.setTestProducts(listOf(SkuDetails(
            JSONObject().put("productId", monthly).put("type", "subs").put("price", "$12.99")
                .put("price_amount_micros", 12_990_000).put("price_currency_code", "USD").toString()
        )))
    }

    @After
    fun signOut() {
        // Both store lists are emptied so products and purchases set by one test are not seen by
        // the next.
        PlayBillingStandIn.setTestPurchases(emptyList())
        PlayBillingStandIn.setTestProducts(emptyList())
        clearUserSession()
        BackendStandIn.stop()
    }

    @Test
    fun upgradingWithoutAPurchaseLeavesTheUserUnpaid() {
        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        // No purchase is seeded, so the store sells nothing and the click ends in the unavailable
        // message.
        activity.findViewById<TextView>(R.id.bUpgradeMonthly).performClick()
        waitFor { activity.getString(R.string.purchase_unavailable) in shownMessages() }
        // Retry (ShowPurchaseErrorDialog) buys through the store again, which still sells nothing.
        val error = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Retry must raise a new dialog; the next wait compares identity with the old one, so the
        // first message alone can't satisfy it.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== error && activity.getString(R.string.purchase_unavailable) in shownMessages() }
        // After both failed attempts, neither the saved user state nor the activity may report a
        // plan.
        assertFalse(isPremium())
        assertFalse(activity.isSubscribedToActivePlan())
    }

    @Test
    fun theBusinessPlansShowTheStoresPricesAndAreSoldOnlyThroughIt() {
        // Replaces the list set in signUp, so only the business monthly product is on sale.
        PlayBillingStandIn.setTestProducts(listOf(SkuDetails(
            JSONObject().put("productId", "com.dorderio.business.monthly.2").put("type", "subs").put("price", "$14.99")
                .put("price_amount_micros", 14_990_000).put("price_currency_code", "USD").toString()
        )))
        val activity = Robolectric.buildActivity(UpgradeBusinessActivity::class.java).setup().get()
        val monthlyButton = activity.findViewById<TextView>(R.id.bUpgradeMonthly)
        // The button text must come to show the store's price string for the business plan.
        waitFor { "$14.99 per month" in monthlyButton.text.toString() }
        monthlyButton.performClick()
        waitFor { activity.getString(R.string.purchase_unavailable) in shownMessages() }
        // The store refuses the purchase, so the screen stays locked.
        assertFalse(activity.isUnlocked)
    }

    @Test
    fun pickingCardInThePaymentMethodsShowsTheServersBusinessPrices() {
        // The picker loads its method icons with Picasso, whose provider is created before the
        // screen is built.
        Robolectric.buildContentProvider(com.squareup.picasso.PicassoProvider::class.java).create() // the picker's method icons
        val activity = Robolectric.buildActivity(UpgradeBusinessActivity::class.java).setup().get()
        // A touch-up at the view's origin opens the payment-method picker.
        activity.findViewById<View>(R.id.rSPaymentMethod).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Idling the main looper lets the picker fragment attach before it is looked up; single
        // fails if none or several are attached.
        shadowOf(Looper.getMainLooper()).idle()
        // Position 1 is the entry this test treats as card; the monthly button must then show the
        // price the server returns for it.
        activity.supportFragmentManager.fragments.filterIsInstance<PaymentMethodsPicker>().single().onItemClick(View(activity), 1)
        waitFor { "$29.99 per month" in activity.findViewById<TextView>(R.id.bUpgradeMonthly).text.toString() }
    }

    @Test
    fun aStorePurchaseIsValidatedByTheServerAndUnlocksThePlan() {
        setStorePurchase()
        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        // Validation starts on its own when the screen opens, with no click, and ends with the
        // user premium.
        waitFor { isPremium() }
        assertTrue(activity.isSubscribedToActivePlan())
    }

    @Test
    fun aPurchaseHeldByAnotherAccountIsRefusedAndUnlocksNothing() {
        setStorePurchase()
        Robolectric.buildActivity(UpgradeActivity::class.java).setup()
        // The first account validates the purchase and becomes premium.
        waitFor { isPremium() }

        clearUserSession()
        signUpUser()
        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        // A second account now meets the same store purchase; the server answers 409 and the
        // screen shows the another-account message.
        waitFor { activity.getString(R.string.purchase_belongs_to_another_account) in shownMessages() }
        assertEquals(409, activity.lastValidationStatus)
        assertFalse(isPremium())
    }

    @Test
    fun cancellingOpensTheStoresManagementOfTheSubscriptionAndAwaitsIt() {
        val purchase = setStorePurchase()
        val activity = Robolectric.buildActivity(DowngradeActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.bSubmit).performClick()
        // With a store subscription present, submitting opens the store's management page and then
        // finishes the screen.
        waitFor { activity.isFinishing }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The management link must name the subscribed product.
        assertTrue(opened.dataString!!.contains("sku=$monthly"))
        // The order is recorded as pending cancellation in the default preferences.
        assertTrue(purchase.orderId in defaultPrefs().getStringSet("prefsKeyOrderIdsPendingCancellation"))
    }

    @Test
    fun cancellingWithoutAStoreSubscriptionSaysSoAndCloses() {
        val activity = Robolectric.buildActivity(DowngradeActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.bSubmit).performClick()
        waitFor { activity.getString(R.string.you_have_no_active_subscriptions) in shownMessages() }
        // Dismissing the message and idling the looper lets the screen finish; with no
        // subscription, no order was recorded.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertTrue(defaultPrefs().getStringSet("prefsKeyOrderIdsPendingCancellation").isEmpty())
    }

    @Test
    fun anUnlockThatFailsClosesTheScreenAndLeavesTheUserUnpaid() {
        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        // Calls the handler directly with false, a failed unlock, without going through the store
        // flow.
        UnlockFinishedHandler(activity)(false)
        // Verification counts as finished even though the unlock failed.
        assertTrue(activity.verificationFinished)
        assertTrue(activity.isFinishing)
        assertFalse(isPremium())
    }
}
