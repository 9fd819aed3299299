/*
 * Builds OrderPrintProofActivity for order 5 and feeds it cmdPrintPdfDownloaded events through
 * Event.post. The proof's state therefore follows those events only. The clicks then run in an
 * order showing two things: Continue starts nothing even with both boxes ticked, and after the PDF
 * has been opened with bAction it starts OrderPrintDeliveryActivity.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.app.model.PrintOrder
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The print order's proof step: once its PDF came, was reviewed and both boxes are ticked, it goes on to the delivery. */
@RunWith(RobolectricTestRunner::class)
class PrintProofTest {
    @Test
    fun aReviewedAcceptedProofGoesOnToTheDelivery() {
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(OrderPrintProofActivity::class.java, "argPrintOrder" to """{"id":5}""")
        val proof = Robolectric.buildActivity(OrderPrintProofActivity::class.java, intent).setup().get()
        // Before any PDF event the loading indicator is showing.
        assertEquals(View.VISIBLE, proof.findViewById<View>(R.id.progressLoading).visibility)
        // Another order's PDF is not this proof.
        Event("cmdPrintPdfDownloaded", "/other.pdf", obj = PrintOrder().apply { id = 6 }).post()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The event carried order 6, so this proof for order 5 ignores it and success stays null.
        assertEquals(null, proof.success)
        // The matching event carries id 5 and the PDF's url, which bAction later opens.
        Event("cmdPrintPdfDownloaded", "/proof.pdf", url = "/proof.pdf", obj = PrintOrder().apply { id = 5 }).post()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(true, proof.success)

        // Not before the proof is reviewed and both boxes are ticked.
        proof.findViewById<View>(R.id.cbSatisfied).performClick()
        proof.findViewById<View>(R.id.cbTerms).performClick()
        proof.findViewById<View>(R.id.bContinue).performClick()
        // Both boxes are ticked, yet nothing is started, because the PDF has not been opened yet.
        assertNull(shadowOf(proof).peekNextStartedActivityForResult())
        proof.findViewById<View>(R.id.bAction).performClick()
        // bAction starts a view of the PDF with the event's url as the intent data.
        assertEquals("/proof.pdf", shadowOf(proof).nextStartedActivity.data.toString())
        proof.findViewById<View>(R.id.bContinue).performClick()
        val started = shadowOf(proof).nextStartedActivityForResult
        assertEquals(OrderPrintDeliveryActivity::class.java.name, started.intent.component!!.className)
        // Delivery is started for a result with request code 9002.
        assertEquals(9002, started.requestCode)
    }
}
