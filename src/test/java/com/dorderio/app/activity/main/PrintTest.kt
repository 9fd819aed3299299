/*
 * Covers the print flow from the design editor through OrderPrintActivity, the proof screens,
 * OrderPrintDeliveryActivity and OrderPrintPaymentActivity. The first test follows editor, order,
 * proof fragment, order of the proof's page and result back to the editor, checking page indexes
 * and ids at each hand-off. The second takes an inline design through the option spinners, proof,
 * a searched address and shipping, to a payment that fails. The third picks a paper type.
 * Robolectric only records started activities, so each next screen is built from the intent the
 * previous one recorded.
 */
package com.dorderio.app.activity.main

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.model.Event
import com.dorderio.app.model.PrintOptions
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.openDesignEditor
import com.dorderio.app.runMainLooperUntil
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.waitFor
import com.dorderio.core.util.newIntentForClass
import com.dorderio.stubs.StripeStandIn
import com.stripe.android.PaymentConfiguration

/** Ordering a print of a design from the editor's top bar and its print proof step. */
@RunWith(RobolectricTestRunner::class)
class PrintTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun theEditorAndAnAcceptedProofOpenTheOrderOfTheirPagesWhichGoesBackToTheEditor() {
        startBackendStandIn()
        // Granted before the editor opens, so a storage permission check on the print path passes
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val designId = runBlocking {
            signUpAndSignIn("print${System.nanoTime()}@example.com")
            createActiveCompany()
            // Pages 201 and 202 sit at indexes 0 and 1, which the argPrintPages checks below rely
            // on.
            val pages = JSONArray().put(JSONObject().put("id", 201)).put(JSONObject().put("id", 202))
            createDesign("Poster", pages).getLong("id").toString()
        }
        val editor = openDesignEditor(designId)
        // Waits until the editor has loaded both pages before its top bar is used.
        runMainLooperUntil(null) { editor.project?.pages?.size == 2 }

        // The top bar's Order print orders every page.
        TopBarActionListener(editor)(EditorTopBarActionType.PRINT)
        // nextStartedActivityForResult also takes this intent off the queue, so the later check
        // sees only the proof's order.
        assertArrayEquals(intArrayOf(0, 1), shadowOf(editor).nextStartedActivityForResult.intent.getIntArrayExtra("argPrintPages"))

        // The proof fragment gets order 5, whose item names page 202 only.
        val proof = Screen.PULL_OUT_PRINT_PROOF.create().withArgs("argPrintOrder" to """{"id":5,"item":{"ids":[202]}}""")
        editor.showFragment(proof, addToBackStack = false)
        // Lets the fragment transaction finish so that requireView() has a view.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The event's order id 5 matches the fragment's order, so it takes the PDF at /proof.pdf.
        Event("cmdPrintPdfDownloaded", data = PrintOrder().apply { id = 5 }, text = "/proof.pdf").post()
        val view = proof.requireView()
        // Not before both boxes are ticked.
        view.findViewById<View>(R.id.bContinue).performClick()
        // Nothing is started while both boxes are unticked.
        assertNull(shadowOf(editor).peekNextStartedActivityForResult())
        // In the fragment the whole rows llSatisfied and llTerms take the taps that tick the
        // boxes.
        view.findViewById<View>(R.id.llSatisfied).performClick()
        view.findViewById<View>(R.id.llTerms).performClick()
        view.findViewById<View>(R.id.bContinue).performClick()

        // The editor opens the order for the proof's page (the second).
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(OrderPrintActivity::class.java.name, started.intent.component!!.className)
        assertEquals(9002, started.requestCode)
        // Page 202 is index 1 of the design, so the new order prints [1] only.
        assertArrayEquals(intArrayOf(1), started.intent.getIntArrayExtra("argPrintPages"))

        // The order screen is built from the editor's recorded intent, as the system would start
        // it.
        val order = Robolectric.buildActivity(OrderPrintActivity::class.java, started.intent).setup().get()
        assertEquals("Poster", order.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("1 page to print", order.findViewById<TextView>(R.id.tvPages).text.toString())
        order.findViewById<View>(R.id.bContinue).performClick()

        // Continue hands the order of page 202 back to the editor, on its page.
        assertEquals(Activity.RESULT_OK, shadowOf(order).resultCode)
        val result = shadowOf(order).resultIntent
        // The returned argPrintOrder is Gson JSON of a PrintOrder. Its item must name page 202
        // alone.
        assertEquals(202, PrintOrder::class.java.let { com.dorderio.core.base.gson.fromJson(result.getStringExtra("argPrintOrder"), it) }.item!!.ids!!.single())
        // 2 is the place of page 202 among the design's two pages, counted from one.
        assertEquals(2, result.getIntExtra("argEditorCurrentPage", 0))
        // originalPages is shared by all tests on the class, which is why the second test resets
        // it.
        assertEquals(listOf(202L), OrderPrintActivity.originalPages)

        // Back in the editor, its page opens the print view: the bleed is taken and the order's page reviewed (PrintFlowHandler).
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result)
        // The print view reports a bleed with a left margin of 0.3, which the editor must keep.
        editor.eventBus!!.post("editor.printing.opened", """{"bleed":{"present":true,"left":0.3}}""")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0.3, editor.bleedMargins!!.left, 0.0)
        // The print view shows only the ordered page, hence 1 of 1.
        assertEquals("Page 1 of 1", editor.findViewById<TextView>(R.id.tvEditorActionTitle).text.toString())
    }

    @Test
    fun anOrderGoesThroughItsOptionsProofAFoundAddressAndDeliveryAndThePaymentFails() {
        startBackendStandIn()
        runBlocking { signUpAndSignIn("order${System.nanoTime()}@example.com") }
        // Clears the value left by an earlier test, so this order starts without original pages.
        OrderPrintActivity.originalPages = null
        val app = RuntimeEnvironment.getApplication()
        val intent = app.newIntentForClass(OrderPrintActivity::class.java,
            "argProject" to """{"id":7,"title":"Poster","pages":[{"id":301,"unit":"mm","width":210,"height":297}]}""")
        val order = Robolectric.buildActivity(OrderPrintActivity::class.java, intent).setup().get()
        // The stand-in's options for an A4 page: a flyer or a poster; a poster comes in four sizes and one side.
        waitFor { order.optionSelections.isNotEmpty() }
        // Finds the one option row of that type. The cast fails the test if its view is not a
        // Spinner.
        fun row(type: PrintOptions.Type) = order.optionSelections.single { it.type == type }.optionsView as Spinner
        assertEquals(listOf("flyer", "poster"), order.printOptions!!.productTypes)
        // Calls the listener directly with position 1. This simulates picking "poster" without
        // changing the Spinner's own selection.
        row(PrintOptions.Type.PRODUCT_TYPE).onItemSelectedListener!!.onItemSelected(null, null, 1, 1L)
        waitFor { order.printOrder?.productType == "poster" }
        assertEquals(4, row(PrintOptions.Type.SIZE).adapter.count)
        assertEquals(View.GONE, row(PrintOptions.Type.SIDE_TYPE).visibility)
        // Position 1 of the quantity row means 2 copies.
        row(PrintOptions.Type.QUANTITY).onItemSelectedListener!!.onItemSelected(null, null, 1, 1L)
        assertEquals(2, order.printOrder!!.quantity)
        order.findViewById<View>(R.id.bContinue).performClick()

        // The order, back from the editor's print steps, goes through its proof to the delivery.
        val proofIntent = app.newIntentForClass(OrderPrintProofActivity::class.java, "argPrintOrder" to shadowOf(order).resultIntent.getStringExtra("argPrintOrder"))
        val proof = Robolectric.buildActivity(OrderPrintProofActivity::class.java, proofIntent).setup().get()
        // The event is tied to this order's id, so the proof accepts it.
        Event("cmdPrintPdfDownloaded", "/proof.pdf", url = "/proof.pdf", obj = PrintOrder().apply { id = order.printOrder!!.id }).post()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        proof.findViewById<View>(R.id.bAction).performClick()
        assertEquals("/proof.pdf", shadowOf(proof).nextStartedActivity.data.toString())
        shadowOf(proof).nextStartedActivityForResult // the reviewed PDF's viewer
        // Ticks both boxes, then continues. The PDF was already opened above, so Continue goes on
        // to delivery.
        listOf(R.id.cbSatisfied, R.id.cbTerms, R.id.bContinue).forEach { proof.findViewById<View>(it).performClick() }
        // Delivery is built from the intent the proof recorded.
        val delivery = Robolectric.buildActivity(OrderPrintDeliveryActivity::class.java, shadowOf(proof).nextStartedActivityForResult.intent).setup().get()
        // With no address yet, the empty state is shown.
        assertEquals(View.VISIBLE, delivery.findViewById<View>(R.id.tvEmpty).visibility)
        // An address found by the search fills the form.
        delivery.addressInput.setText("main street")
        waitFor { (delivery.addressInput.adapter?.count ?: 0) > 0 }
        delivery.addressInput.onItemClickListener.onItemClick(null, null, 0, 0L)
        mapOf(R.id.etFirstName to "Ada", R.id.etLastName to "Lee", R.id.etPhone to "+1 555 abc 0100").forEach { (id, text) -> delivery.findViewById<TextView>(id).text = text }
        // The phone field drops the letters, and the doubled space they leave collapses to one, so
        // "+1 555 abc 0100" reads "+1 555 0100".
        assertEquals("+1 555 0100", delivery.findViewById<TextView>(R.id.etPhone).text.toString())
        // The first tap submits the address. The wait lasts until the screen holds two items.
        delivery.bOrder.performClick()
        waitFor { delivery.items.size == 2 }
        // The cheapest method is picked: 2 copies of the page at 2.50, 10% tax and 4.99 shipping.
        assertEquals("Standard", delivery.selectedShippingMethod!!.title)
        // The city comes from the address picked in the search.
        assertEquals("Springfield", delivery.selectedAddress!!.city)
        // Worked total: 2 × 2.50 = 5.00, plus 10% tax 0.50, plus 4.99 shipping, gives 10.49.
        assertEquals("$10.49", delivery.findViewById<TextView>(R.id.tvPrice).text.toString())
        // A second tap moves on to payment.
        delivery.bOrder.performClick()
        val toPayment = shadowOf(delivery).nextStartedActivityForResult
        assertEquals(OrderPrintPaymentActivity::class.java.name, toPayment.intent.component!!.className)

        val payment = Robolectric.buildActivity(OrderPrintPaymentActivity::class.java, toPayment.intent).setup().get()
        // No Stripe key is set here: the test hands the payment the Stripe stand-in's sheet.
        PaymentConfiguration.init(app, "pk_test_stand_in")
        // The wrapper's sheet hands its result straight to the wrapper's own
        // paymentSheetResultCallback, so the activity handles it as it would any sheet result.
        payment.wrapper = StripePayment.PaymentSheetWrapper(StripeStandIn.Sheet { payment.wrapper.paymentSheetResultCallback?.onPaymentSheetResult(it) })
        payment.bBuy.performClick()
        // Lets the sheet's result callback and the dialog it opens run.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The payment failed: support is offered and no confirmation opens.
        assertNotNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(payment).peekNextStartedActivityForResult())
        // The payment screen stays open after the failure.
        assertEquals(false, payment.isFinishing)
        // Contact writes to support about the payment (ShowErrorAction).
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        // Lets the Contact click's work run before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The started intent wraps the mail under EXTRA_INTENT, as a chooser does. The mail's text
        // must mention "payment_issue".
        val mail = shadowOf(payment).nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals(true, mail.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.contains("payment_issue"))
    }

    @Test
    fun aPickedPaperTypeIsSetOnTheOrder() {
        startBackendStandIn()
        runBlocking { signUpAndSignIn("paper${System.nanoTime()}@example.com") }
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(OrderPrintActivity::class.java,
            "argProject" to """{"id":7,"title":"Poster","pages":[{"id":301,"unit":"mm","width":210,"height":297}]}""")
        val order = Robolectric.buildActivity(OrderPrintActivity::class.java, intent).setup().get()
        waitFor { order.optionSelections.isNotEmpty() }
        // pickOption selects the "matte" entry of the paper type row, which must set paperType on
        // the order.
        order.pickOption(PrintOptions.Type.PAPER_TYPE, "matte")
        assertEquals("matte", order.printOrder!!.paperType)
    }
}
