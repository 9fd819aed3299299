/*
 * Checks the credit-pack screen against the products placed on PlayBillingStandIn before the
 * activity starts. Three SkuDetails are built from JSON, the activity is set up, and the main
 * looper is idled before the second pack's price and credit views are read. Two clicks on that
 * pack must then leave an AlertDialog whose message matches the sign-in-unavailable string.
 */
package com.dorderio.app.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.SkuDetails
import com.dorderio.pdf.R
import com.dorderio.stubs.PlayBillingStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The credit packs list the store's packs; buying one ends in the store's refusal, which the app tells. */
@RunWith(RobolectricTestRunner::class)
class CreditsTest {
    /**
     * The product list lives on PlayBillingStandIn rather than on the test instance, so it is
     * emptied after each test, pass or fail.
     */
    @After
    fun tearDown() = PlayBillingStandIn.setTestProducts(emptyList())

    @Test
    fun theCreditPacksListTheStoresPacksAndBuyingOneEndsUnpaid() {
        // Pack i gets price "€price" and title "i × 20 Credits", so pack 2 is "€7.99" and "40
        // Credits", the values asserted below.
        PlayBillingStandIn.setTestProducts(listOf(1 to "4.99", 2 to "7.99", 3 to "19.99").map { (i, price) ->
            SkuDetails("""{"productId":"credits.$i.1","type":"inapp","price":"€$price","price_amount_micros":0,"price_currency_code":"EUR","title":"${i * 20} Credits"}""")
        })
        val packs = Robolectric.buildActivity(CreditPacksActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("€7.99", packs.findViewById<TextView>(R.id.tvProduct2Price).text.toString())
        assertEquals("40", packs.findViewById<TextView>(R.id.tvProduct2Credit).text.toString())

        // A tap selects the pack, a second one buys it: the store sells nothing here.
        repeat(2) {
            packs.findViewById<View>(R.id.bProduct2).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(packs.getString(R.string.google_sign_in_unavailable_description), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
