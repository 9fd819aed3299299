/*
 * Covers sign-out and Play Billing through PlayBillingStandIn. clearUserData must remove the
 * session, the active company and the stored hashed password. queryStore connects a BillingHelper,
 * queries premium.monthly once, and returns the error and purchases from the callback. The unlock
 * test shows that a store purchase alone unlocks nothing. The personal flow needs a future
 * expiration, and the business flow also needs a signed-in session with an active company that has
 * has_pro. tearDown empties the test purchases so none carry into the next test.
 */
package com.dorderio.app.utilities

import android.app.Activity
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.stubs.PlayBillingStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @After
    fun tearDown() = PlayBillingStandIn.setTestPurchases(emptyList())

    @Test
    fun logOutClearsTheSession() {
        // A session and a company are set first so that clearing has something to remove.
        saveUserSession(JSONObject().put("id", "42").put("credentials", JSONObject().put("token", "t").put("hash", "h")))
        setActiveCompany(JSONObject().put("id", 7))
        // commit writes synchronously, so the value is stored before clearUserData runs.
        appPreferences.edit().putString("prefsKeyHashedPassword", "x").commit()
        clearUserData()
        assertFalse(isSignedIn)
        assertNull(activeCompanyId)
        // A cleared hashed password reads as an empty string, not null.
        assertEquals("", hashedPassword)
    }

    private class Query(val error: BillingResult?, val purchases: List<Purchase>)

    /**
     * Each call builds a fresh activity and helper, connects, queries once and disposes. Two
     * queries in one test therefore share only the store's test purchases.
     */
    private fun queryStore(): Query {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val iab = BillingHelper()
        var connected: BillingResult? = null
        iab.connect(activity) { connected = it }
        /**
         * Idling lets the connection callback run before its result is checked.
         */
        ShadowLooper.idleMainLooper()
        assertEquals(BillingResponseCode.OK, connected?.responseCode)
        var query: Query? = null
        iab.queryProducts(listOf("premium.monthly"), inApp = false, refresh = false) { error, _: List<SkuDetails>, purchases ->
            query = Query(error, purchases)
        }
        /**
         * The query callback runs during this idle, and only then is the helper disposed.
         */
        ShadowLooper.idleMainLooper()
        iab.dispose()
        /**
         * query!! fails if the callback did not run during the idle.
         */
        return query!!
    }

    @Test
    fun storeReportsUnpaidUntilATestPurchase() {
        val unpaid = queryStore()
        assertNull(unpaid.error)
        assertTrue(unpaid.purchases.isEmpty())
        assertFalse(isPremium())

        val json = JSONObject().put("orderId", "GPA.1").put("productId", "premium.monthly")
            .put("purchaseToken", "tok").put("purchaseState", 1)
        // toString is taken before put changes json, so the first purchase keeps premium.monthly
        // and tok, while the second becomes product "other" with token t2.
        PlayBillingStandIn.setTestPurchases(listOf(Purchase(json.toString(), "sig"), Purchase(json.put("productId", "other").put("purchaseToken", "t2").toString(), "sig")))
        val paid = queryStore()
        // Only the premium.monthly purchase comes back, because that is the only product queried.
        assertEquals(listOf("tok"), paid.purchases.map { it.purchaseToken })
        assertEquals(Purchase.PurchaseState.PURCHASED, paid.purchases.single().purchaseState)
    }

    /**
     * Implements SubscriptionIab with inert members, so isUnlocked can be called with only
     * businessFlow changing.
     */
    private class Screen(override val businessFlow: Boolean) : SubscriptionIab {
        override var iabInstance: BillingHelper? = null
        override var iabFlavor: String? = null
        override fun setDetails(details: List<SkuDetails>) = Unit
        override fun getSkuDetails(product: String): SkuDetails? = null
        override val subscriptionProducts = listOf("premium.monthly")
        override var lastValidationStatus = 0
        override var lastValidationResult: Any? = null
        override var verificationFinished = false
        override var failedPurchase: Purchase? = null
        override fun currentScreen(): com.dorderio.core.fragment.ScreenFragment? = null
        override var verificationInProgress = false; override var paymentMethod = com.dorderio.app.model.PaymentMethod.GOOGLE
        override var proPlusFlow = false; override var purchasesToReplace: List<Purchase>? = null; override var retentionPurchase: Purchase? = null
        override var accountHoldOrderIds = emptySet<String>(); override var cancelledOrderIds = emptySet<String>()
        override var doAfterVerification: (() -> Unit)? = null; override var accountHoldProductIds: List<String>? = null
        override var lastIabStatus = 0; override var hasPrices = false; override var cardCurrencyCode = ""; override var reason = ""
        override lateinit var wrapper: StripePayment.PaymentSheetWrapper
    }

    @Test
    fun aStorePurchaseAloneUnlocksNothingAndBusinessNeedsTheCompanyPlan() {
        PlayBillingStandIn.setTestPurchases(listOf(Purchase(JSONObject().put("productId", "premium.monthly").put("purchaseToken", "tok").toString(), "sig")))
        // A store purchase with no stored expiration leaves the personal flow locked.
        assertFalse(Screen(businessFlow = false).isUnlocked())
        // An expiration one minute ahead is what unlocks the personal flow.
        userPrefs.edit().putLong("prefsKeySubscriptionExpiration", System.currentTimeMillis() + 60_000).commit()
        assertTrue(Screen(businessFlow = false).isUnlocked())
        // The same expiration is not enough for the business flow.
        assertFalse(Screen(businessFlow = true).isUnlocked())
        saveUserSession(JSONObject().put("id", "42").put("credentials", JSONObject().put("token", "t").put("hash", "h")))
        setActiveCompany(JSONObject().put("id", 7).put("has_pro", true))
        // The business flow unlocks once a signed-in user's active company has has_pro.
        assertTrue(Screen(businessFlow = true).isUnlocked())
        // Cleared so the session and company do not carry into other tests.
        clearUserData()
    }

    @Test
    fun aDisconnectedHelperAnswersWithTheStoreError() {
        var error: BillingResult? = null
        // The helper is never connected, so the callback answers with SERVICE_DISCONNECTED before
        // the next line, with no looper idle needed.
        BillingHelper().queryProducts(listOf("premium.monthly"), inApp = false, refresh = true) { e, _, _ -> error = e }
        assertEquals(BillingResponseCode.SERVICE_DISCONNECTED, error?.responseCode)
    }
}
