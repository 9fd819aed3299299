/*
 * Shows the proof step of a print order and drives it from the single `success` value. `onCreate`
 * reads the order and the PDF's address from the intent. `onCreateView` sends "cmdCheckProof"
 * while no result is known yet. `onEventMainThread` turns the download events into `success` and a
 * new address, then redraws through `updateUi`. Continue starts the delivery step with request
 * code 9002, and that step's RESULT_OK is passed on so this step finishes too.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.PrintDownload
import com.dorderio.app.model.PrintOrder
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.fromHtml
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toJson
import com.dorderio.pdf.R
import com.google.android.material.snackbar.Snackbar

/**
 * The proof step of a print order ("argPrintOrder"): waits for the order's PDF (the
 * cmdPrintPdfDownload* events), lets it be reviewed, and once the user is satisfied and agrees to
 * the terms goes on to the delivery step. A failed download can be retried or, when support must
 * look at it, reported ([OnDownloadTimeout]).
 */
class OrderPrintProofActivity : ToolbarActivity() {
    override val layoutId: Int get() = R.layout.fragment_pull_out_print_proof

    /**
     * Each lookup is invoked, as in `tvStep()`, to reach the view with its id; the checkbox
     * results are read through `?.`, so a null one makes Continue do nothing.
     */
    private val tvStep = OrderPrintProofActivityTvStepLookup(this, R.id.tvStep)
    private val tvMessage = OrderPrintProofActivityTvMessageLookup(this, R.id.tvMessage)
    private val progressLoading = OrderPrintProofActivityProgressLoadingLookup(this, R.id.progressLoading)
    private val ivIcon = OrderPrintProofActivityIvIconLookup(this, R.id.ivIcon)
    private val bAction = OrderPrintProofActivityBActionLookup(this, R.id.bAction)
    private val rlTerms = OrderPrintProofActivityRlTermsLookup(this, R.id.rlTerms)
    private val tvTerms = OrderPrintProofActivityTvTermsLookup(this, R.id.tvTerms)
    private val rlStatus = OrderPrintProofActivityRlStatusLookup(this, R.id.rlStatus)
    private val bContinue = OrderPrintProofActivityBContinueLookup(this, R.id.bContinue)
    private val tvSatisfied = OrderPrintProofActivityTvSatisfiedLookup(this, R.id.tvSatisfied)
    private val cbSatisfied = OrderPrintProofActivityCbSatisfiedLookup(this, R.id.cbSatisfied)
    private val cbTerms = OrderPrintProofActivityCbTermsLookup(this, R.id.cbTerms)

    lateinit var order: PrintOrder
    /** null while the PDF is prepared, then whether it came. */
    var success: Boolean? = null
    /**
     * Starts from "argUrlString", is replaced by the download events, and is what the review
     * button opens.
     */
    var urlString: String? = null
    /**
     * Set only by opening the PDF from the review button; Continue needs it.
     */
    var reviewed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing or unreadable order becomes an empty PrintOrder, whose id the "downloaded"
        // event must then match.
        order = intent.getStringExtra("argPrintOrder").fromJson<PrintOrder>() ?: PrintOrder()
        urlString = intent.getStringExtra("argUrlString")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        (tvStep() as TextView).text = getString(R.string.step_d1_of_d2, 3, 3)
        (tvTerms() as TextView).text = fromHtml(getString(R.string.i_agree_to_the_s_terms_of_use, AppEnvironment.baseUrl + "legal/print-order-terms/?app=1"))
        bContinue().setOnClickListener {
            // All four must hold: PDF downloaded, opened once, and both boxes checked; otherwise
            // the tap is ignored without a message.
            if (success == true && reviewed && cbSatisfied()?.isChecked == true && cbTerms()?.isChecked == true)
                // Request code 9002 is the one `onActivityResult` finishes on.
                startActivityForResult(newIntentForClass<OrderPrintDeliveryActivity>("argPrintOrder" to order.toJson()), 9002)
        }
        updateUi()
        // Only a step with no result asks for the proof.
        if (success == null) Event("cmdCheckProof", urlString).send(0L)
    }

    /**
     * Every view follows `success`: null shows the spinner with no icon or button and a gray
     * status; true shows the terms and "review" on a green status; false shows "retry" on a red
     * one.
     */
    fun updateUi() {
        val done = success
        progressLoading().visibility = if (done == null) View.VISIBLE else View.GONE
        ivIcon().visibility = if (done == null) View.GONE else View.VISIBLE
        rlTerms().visibility = if (done == true) View.VISIBLE else View.GONE
        (bAction() as Button).run {
            visibility = if (done == null) View.GONE else View.VISIBLE
            setText(if (done == true) R.string.review_pdf_proof else R.string.retry)
            // The listener reads `success` when tapped, not the `done` captured at binding.
            setOnClickListener {
                if (success == true) {
                    reviewed = true
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
                } else {
                    // Retry goes back to the waiting state first, so the spinner shows before the
                    // check is sent again.
                    success = null
                    updateUi()
                    Event("cmdCheckProof", urlString).send(0L)
                }
            }
        }
        (tvMessage() as TextView).text = when (done) {
            true -> getString(R.string.download_complete)
            false -> getString(R.string.failed_to_download_s, "PDF")
            else -> getString(R.string.preparing_file)
        }
        rlStatus().setBackgroundResource(when (done) {
            true -> R.drawable.rectangle_success_rounded
            false -> R.drawable.rectangle_failure_rounded
            else -> R.drawable.rectangle_gray_rounded_8dp
        })
        tvSatisfied().isEnabled = done == true
        cbSatisfied()?.isEnabled = done == true
        cbTerms()?.isEnabled = done == true
        bContinue().isEnabled = done == true
    }

    override fun onEventMainThread(event: Event) {
        when (event.key) {
            "cmdPrintPdfDownloaded" -> {
                // A "downloaded" event for another order, or one without a PrintOrder, leaves this
                // step waiting.
                if ((event.data as? PrintOrder)?.id != order.id) return
                success = true
                // The first of extraText, url and text that is set wins; with none, the old
                // address stays.
                urlString = event.extraText ?: event.url ?: event.text ?: urlString
                updateUi()
            }
            "cmdPrintPdfDownloadFail" -> {
                success = false
                val status = event.data as? PrintDownload
                // A failure without a URL keeps the address already known.
                status?.url?.let { urlString = it }
                updateUi()
                // Only a failure that asks for contact gets the snackbar; it stays until
                // dismissed, and its help action runs OnDownloadTimeout.
                if (status?.action == FileAction.CONTACT)
                    Snackbar.make(rlStatus(), status.errorMessage ?: "", Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.help) { OnDownloadTimeout(this)() }.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The order was paid for: the print flow ends.
        if (requestCode == 9002 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
