package com.dorderio.app

import android.os.Looper
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.backend.BackendStandIn
import com.dorderio.pdf.R
import com.dorderio.stubs.PlayBillingStandIn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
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
    private val monthly = "com.dorderio.pro.monthly.3"

    /** Runs the main looper until [done], while the backend answers on other threads. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun shownMessages() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    @Before
    fun signUp() {
        System.setProperty(AppEnvironment.SERVER_PROPERTY, BackendStandIn.start(port = 0))
        val body = JSONObject().put("email", "bo${System.nanoTime()}@example.com").put("password", "secret")
        OkHttpClient().newCall(Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()).execute()
            .use { saveUserSession(JSONObject(it.body!!.string())) }
        PlayBillingStandIn.setTestProducts(listOf(SkuDetails(
            JSONObject().put("productId", monthly).put("type", "subs").put("price", "$12.99")
                .put("price_amount_micros", 12_990_000).put("price_currency_code", "USD").toString()
        )))
    }

    @After
    fun signOut() {
        PlayBillingStandIn.setTestPurchases(emptyList())
        PlayBillingStandIn.setTestProducts(emptyList())
        clearUserSession()
        BackendStandIn.stop()
    }

    @Test
    fun upgradingWithoutAPurchaseLeavesTheUserUnpaid() {
        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.bUpgradeMonthly).performClick()
        waitFor { activity.getString(R.string.purchase_unavailable) in shownMessages() }
        assertFalse(isPremium())
        assertFalse(activity.isSubscribedToActivePlan())
    }

    @Test
    fun aStorePurchaseIsValidatedByTheServerAndUnlocksThePlan() {
        PlayBillingStandIn.setTestPurchases(listOf(Purchase(
            JSONObject().put("orderId", "GPA.1").put("productId", monthly).put("purchaseToken", "token-1")
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).toString(), ""
        )))
        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        waitFor { isPremium() }
        assertTrue(activity.isSubscribedToActivePlan())
    }
}
