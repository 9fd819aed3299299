/*
 * Checks that typing into the print-delivery screen's address field lists suggestions, and that
 * picking one fills the form. The test signs in and opens OrderPrintDeliveryActivity with a
 * one-page order. It types text and waits for the field's adapter to fill. It then compares the
 * labels in order and taps the first row.
 */
package com.dorderio.app.activity.main

import android.widget.TextView
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.waitFor
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The print address search: typed words find the geocoder's addresses, and a picked one fills the address form. */
@RunWith(RobolectricTestRunner::class)
class AddressSearchTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun aFoundAddressFillsTheForm() {
        runBlocking { startBackendSignedIn("address") }
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(OrderPrintDeliveryActivity::class.java, "argPrintOrder" to """{"pages":[301]}""")
        val delivery = Robolectric.buildActivity(OrderPrintDeliveryActivity::class.java, intent).setup().get()

        delivery.addressInput.setText("main street")
        // The lookup finishes later, so the test polls the adapter count instead of asserting
        // right after setText. A null adapter counts as zero rows.
        waitFor { (delivery.addressInput.adapter?.count ?: 0) > 0 }
        assertEquals(listOf("1200 Main Street, Springfield, IL 62701, United States", "45 Main Street, Burlington, VT 05401, United States"),
            delivery.suggestions!!.map { it.label })

        // Position 0 picks the first suggestion. The parent and view are passed as null, so only
        // the position identifies the row.
        delivery.addressInput.onItemClickListener.onItemClick(null, null, 0, 0L)
        assertEquals("1200 Main Street", delivery.findViewById<TextView>(R.id.etLine1).text.toString())
        assertEquals("Springfield", delivery.findViewById<TextView>(R.id.etCity).text.toString())
        assertEquals("62701", delivery.findViewById<TextView>(R.id.etPostalCode).text.toString())
        // The country field takes the code "US", not the "United States" shown in the label.
        assertEquals("US", delivery.countryField().text.toString())
    }
}
