/*
 * Shows the progress and outcome of preparing the print-proof PDF for one PrintOrder, and gates
 * the satisfied/terms/continue controls on that outcome. checkProof sends cmdCheckProof, and the
 * bus answers through onEventMainThread with progress, downloaded or failure events. Each event
 * updates success (null while pending, then true or false), status, urlString and item, then calls
 * updateUi to redraw. Those fields are written to the Bundle in onSaveInstanceState and read back
 * in onCreate, so a recreated fragment redraws the last known state without resending the check.
 * updateUi also reports the content height to the hosting picker. Storage permission, when needed,
 * is requested under code 9002 and handled in onRequestPermissionsResult.
 */
package com.dorderio.app.fragments.editor

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.AppEnvironment
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.PrintDownload
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.utilities.AppUtils
import com.dorderio.app.utilities.alwaysProcessFiles
import com.dorderio.app.utilities.canProcessFiles
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.isProcessingDisabled
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.formatString
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.stringOf
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.SelectableLinkMovementMethod
import com.dorderio.core.util.applyVisibility
import com.dorderio.core.util.checkPermissions
import com.dorderio.core.util.containsDenied
import com.dorderio.core.util.fromHtml
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.put
import com.dorderio.core.util.showToast
import com.dorderio.core.util.tint
import com.dorderio.core.util.toast
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.util.showSnackbar
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.ImageView
import com.dorderio.pdf.R
import com.google.gson.reflect.TypeToken
import com.dorderio.core.util.launch

class PullOutPrintProof : ScreenFragment() {

    companion object {
        const val UNSET = 0

        /**
         * Cancels any pulse still running on this button and resets its scale to 1, so pulses
         * never stack. It then scales to 1.2 over 200 ms and reverses once, 400 ms in all. The
         * animator is stored in proof.animators under the button id so the next call can find and
         * cancel it.
         */
        fun animatePulse(button: Button, proof: PullOutPrintProof) {
            val animators = proof.animators
            animators[button.id]?.let {
                it.cancel()
                button.scaleX = 1f
                button.scaleY = 1f
            }

            ObjectAnimator.ofPropertyValuesHolder(
                button,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f)
            ).apply {
                duration = 200L
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                animators.put(button.id, this)
            }.start()
        }
    }

    lateinit var order: PrintOrder

    /**
     * Stays 0 until a height has been measured. Each new height is compared against it, so
     * cmdSetPullOutPickerHeight is sent only when the height actually changes.
     */
    var lastContentHeight = UNSET
    var mirrorEdges = false
    var reviewed = false
    /**
     * A tri-state value: null means the proof is still being prepared, true means the PDF is
     * ready, and false means it failed or permission was denied. updateUi branches on all three.
     */
    var success: Boolean? = null
    var urlString: String? = null
    var item: String? = null
    /**
     * The latest PrintDownload from a progress or failure event. It supplies the progress message
     * and the error action, and it also selects which height-reporting path updateUi uses.
     */
    var status: PrintDownload? = null

    override val screen = Screen.PULL_OUT_PRINT_PROOF

    override val layoutId: Int get() = R.layout.fragment_pull_out_print_proof

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing or does not parse, an empty PrintOrder is used instead.
        order = arguments?.fromJson("argPrintOrder", object : TypeToken<PrintOrder>() {}) ?: PrintOrder()
        mirrorEdges = arguments?.getBoolean("argPrintMirrorEdges") == true
        reviewed = savedInstanceState?.getBoolean("REVIEWED") == true
        // containsKey is checked because getBoolean returns false for an absent key, which would
        // turn a pending state into a failure. onSaveInstanceState removes the key when success is
        // null.
        success = if (savedInstanceState != null && savedInstanceState.containsKey("SUCCESS"))
            savedInstanceState.getBoolean("SUCCESS")
        else
            success
        urlString = savedInstanceState?.getString("argUrlString")
        item = savedInstanceState?.getString("item")
        status = savedInstanceState?.fromJson("STATUS", object : TypeToken<PrintDownload>() {})
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Step numbers default to 3 of 3 when the arguments omit them.
        requireView().findViewById<TextView>(R.id.tvStep).text = formatString(
            R.string.step_d1_of_d2,
            arguments?.getInt("argPrintStepCurrent", 3) ?: 3,
            arguments?.getInt("argPrintStepTotal", 3) ?: 3
        )

        requireView().findViewById<TextView>(R.id.tvTerms).let { tvTerms ->
            tvTerms.text =
                fromHtml(formatString(R.string.i_agree_to_the_s_terms_of_use, AppEnvironment.baseUrl + "legal/print-order-terms/?app=1"))

            // A tapped link launches WebContainerActivity, passing the clicked value under the key
            // "text".
            SelectableLinkMovementMethod.applyTo(this, tvTerms) {
                tvTerms.context?.launch(WebContainerActivity::class.java, "text" to it)
            }
        }

        // Each control gets an ActionClickListener with its own integer code. updateUi assigns
        // code 0 to the Retry button and code 1 to the review button.
        requireView().findViewById<LinearLayout>(R.id.llSatisfied).setOnClickListener(ActionClickListener(2, this))

        requireView().findViewById<LinearLayout>(R.id.llTerms).setOnClickListener(ActionClickListener(3, this))

        requireView().findViewById<Button>(R.id.bContinue).setOnClickListener(ActionClickListener(4, this))

        updateUi()

        // The check starts only on a first creation with no known result. After recreation, the
        // restored state is shown instead.
        if (success == null && savedInstanceState == null)
            checkProof()
    }

    /**
     * Running pulse animators, keyed by view id. animatePulse reads and replaces its entries.
     */
    val animators = SparseArray<Animator>()

    @SuppressLint("SetTextI18n")
    fun updateUi() {
        view?.findViewById<View>(R.id.progressLoading)?.let {
            applyVisibility(if (success == null) View.VISIBLE else View.GONE, it)
        }

        if (success != null)
            view?.findViewById<View>(R.id.progressLoading)?.visibility = View.GONE

        view?.findViewById<RelativeLayout>(R.id.rlStatus)?.run {
            val done = success
            // Picks the status-box background for the current success value and configures the
            // icon, action button, message and controls to match. For example, success == false
            // selects the failure drawable, a Retry button and disabled checkboxes.
            val backgroundRes = when (done) {
                true -> {
                    view?.findViewById<ImageView>(R.id.ivIcon)?.visibility = View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.rlTerms)?.visibility = View.VISIBLE

                    view?.findViewById<Button>(R.id.bAction)?.run {
                        visibility = View.VISIBLE
                        setText(R.string.review_pdf_proof)
                        setOnClickListener(ActionClickListener(1, this@PullOutPrintProof))
                    }

                    // The wording depends on whether the file is processed or simply downloaded.
                    view?.findViewById<TextView>(R.id.tvMessage)?.setText(if (shouldProcessFile)
                        R.string.finished
                    else
                        R.string.download_complete
                    )

                    view?.findViewById<ImageView>(R.id.ivIcon)?.run {
                        tint(colorOf(context, R.color.green), this)
                        setImageResource(R.drawable.ic_done_24dp)
                    }

                    view?.findViewById<TextView>(R.id.tvSatisfied)?.run {
                        isEnabled = true
                        // tvTerms takes tvSatisfied's whole color list, so its color follows the
                        // enabled state.
                        view?.findViewById<TextView>(R.id.tvTerms)?.setTextColor(textColors)
                    }
                    view?.findViewById<CheckBox>(R.id.cbSatisfied)?.isEnabled = true
                    view?.findViewById<CheckBox>(R.id.cbTerms)?.isEnabled = true
                    view?.findViewById<Button>(R.id.bContinue)?.isEnabled = true

                    R.drawable.rectangle_success_rounded
                }

                false -> {
                    view?.findViewById<ImageView>(R.id.ivIcon)?.visibility = View.VISIBLE

                    view?.findViewById<Button>(R.id.bAction)?.run {
                        visibility = View.VISIBLE
                        setText(R.string.retry)
                        setOnClickListener(ActionClickListener(0, this@PullOutPrintProof))
                    }

                    view?.findViewById<TextView>(R.id.tvMessage)?.text =
                        formatString(if (shouldProcessFile) R.string.failed_to_process_s else R.string.failed_to_download_s, "PDF")

                    view?.findViewById<ImageView>(R.id.ivIcon)?.run {
                        tint(colorOf(context, R.color.error), this)
                        setImageResource(R.drawable.ic_exclamation_24dp)
                    }

                    view?.findViewById<TextView>(R.id.tvSatisfied)?.run {
                        isEnabled = false
                        // Resolves one color from tvSatisfied's list for a state set holding the
                        // negated state_checkable, falling back to the default color. tvTerms then
                        // keeps that single color.
                        view?.findViewById<TextView>(R.id.tvTerms)?.setTextColor(textColors.getColorForState(intArrayOf(-android.R.attr.state_checkable), textColors.defaultColor))
                    }
                    view?.findViewById<CheckBox>(R.id.cbSatisfied)?.isEnabled = false
                    view?.findViewById<CheckBox>(R.id.cbTerms)?.isEnabled = false
                    view?.findViewById<Button>(R.id.bContinue)?.isEnabled = false

                    R.drawable.rectangle_failure_rounded
                }

                else -> {
                    view?.findViewById<ImageView>(R.id.ivIcon)?.visibility = View.GONE

                    view?.findViewById<Button>(R.id.bAction)?.visibility = View.GONE

                    // The message from status is preferred. Without it, a generic preparing text
                    // is shown, and downloads add a line pointing to notifications.
                    view?.findViewById<TextView>(R.id.tvMessage)?.text =
                            status?.progressMessage
                                    ?: (if (shouldProcessFile)
                                        stringOf(R.string.preparing_file)
                                    else
                                        stringOf(R.string.preparing_file) + '\n' +
                                                stringOf(R.string.check_your_notifications_for_requested_download))

                    view?.findViewById<TextView>(R.id.tvSatisfied)?.run {
                        isEnabled = false
                        view?.findViewById<TextView>(R.id.tvTerms)?.setTextColor(textColors.getColorForState(intArrayOf(-android.R.attr.state_checkable), textColors.defaultColor))
                    }
                    view?.findViewById<CheckBox>(R.id.cbSatisfied)?.isEnabled = false
                    view?.findViewById<CheckBox>(R.id.cbTerms)?.isEnabled = false
                    view?.findViewById<Button>(R.id.bContinue)?.isEnabled = false

                    R.drawable.rectangle_gray_rounded_8dp
                }
            }

            setBackgroundResource(backgroundRes)
        }

        // Report the content height to the picker whenever it changes
        if (success == null && status == null) {
            // While pending with no status yet, the height is read after each layout pass of
            // rlContent.
            view?.findViewById<RelativeLayout>(R.id.rlContent)?.onLaidOut(this) {
                val height = height

                if (height != lastContentHeight) {
                    lastContentHeight = height
                    Event("cmdSetPullOutPickerHeight", height).send(0L)
                }
            }
        } else {
            // Otherwise the height is read once, 100 ms later. If the view is gone by then, the
            // height is null and nothing is sent.
            runDelayed(100L) {
                val height = view?.findViewById<RelativeLayout>(R.id.rlContent)?.height

                if (height != null && height != lastContentHeight) {
                    lastContentHeight = height
                    Event("cmdSetPullOutPickerHeight", height).send(0L)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("REVIEWED", reviewed)

        // The key is removed rather than written when success is null, because onCreate treats an
        // absent key as null.
        success?.let {
            outState.putBoolean("SUCCESS", it)
        } ?: outState.remove("SUCCESS")

        urlString?.let {
            outState.putString("argUrlString", it)
        } ?: outState.remove("argUrlString")

        item?.let {
            outState.putString("item", it)
        } ?: outState.remove("item")

        status?.let {
            outState.put("STATUS", it)
        } ?: outState.remove("STATUS")
    }

    override fun onStop() {
        // Leaving the screen after a successful download that produced an item counts as having
        // reviewed it.
        if (success == true && item != null)
            reviewed = true

        super.onStop()
    }

    @SuppressLint("SetTextI18n")
    override fun onEventMainThread(event: Event) {
        when (event.key) {
            "cmdPrintPdfDownloaded" -> {
                if (!isAlive()) return

                // Events for other orders are ignored. If data is not a PrintOrder, its id reads
                // as null.
                if ((event.data as? PrintOrder)?.id != order.id) return

                // Tells the picker this screen is still active. Every handled event sends this
                // ping.
                Event("cmdPrintPullOutPickerStillAlive").send(0L)

                success = true
                urlString = event.extraText
                item = event.argString
                updateUi()

                // reviewed is set only when the activity is not restoring, so a replayed event
                // does not mark the proof as reviewed.
                if (toolbarActivity()?.isRestoring != true)
                    reviewed = true
            }

            "cmdPrintPdfDownloadFail" -> {
                if (!isAlive()) return

                Event("cmdPrintPullOutPickerStillAlive").send(0L)

                success = false

                status = event.data as? PrintDownload

                val urlString = status?.url

                // status.url is used only if CoreUtils.isUrl accepts it. Otherwise the event's
                // extraText is stored.
                this.urlString = if (CoreUtils.isUrl(urlString)) urlString else event.extraText

                // A failure with no PrintDownload is treated as a cancelled request: a toast is
                // shown and the screen closes.
                status?.let {
                    updateUi()

                    if (it.action == FileAction.CONTACT) {
                        val message = it.errorMessage

                        showSnackbar(message, -2, colorOf(context, R.color.error), stringOf(R.string.help)) {
                            activity?.run {
                                // The support request carries the reason "download_timeout".
                                contactSupport(details = { it.put("reason", "download_timeout") })
                            }
                        }
                    }
                } ?: run {
                    toast(R.string.request_cancelled)
                    close()
                }
            }

            "cmdPrintPdfDownloadProgress" -> {
                if (!isAlive()) return

                Event("cmdPrintPullOutPickerStillAlive").send(0L)

                // A progress event returns the screen to pending, even after an earlier result.
                success = null

                status = event.data as? PrintDownload

                updateUi()
            }
        }
    }

    val shouldProcessFile: Boolean
        get() = when {
            // && binds tighter than ||, so alwaysProcessFiles() alone is enough. Otherwise all
            // three conditions must hold. For example, processable and canProcessFiles are both
            // true but processing is disabled, which gives false.
            alwaysProcessFiles() || order.options?.processable == true && canProcessFiles() && !isProcessingDisabled() -> true
            else -> false
        }

    fun checkProof() {
        // Processing needs no storage permission. A download sends cmdCheckProof only when
        // checkPermissions returns true for request code 9002, and any later grant continues in
        // onRequestPermissionsResult.
        if (shouldProcessFile || checkPermissions(9002, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Event("cmdCheckProof", urlString, flag = mirrorEdges).send(0L)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A RESULT_OK for request code 9002 cancels the whole print flow.
        if (requestCode == 9002 && resultCode == Activity.RESULT_OK)
            Event("cmdCancelPrintFlow").send(0L)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 9002) {
            // If any requested permission was denied, the screen shows the failure state and a
            // toast.
            val deniedWriteStorage = grantResults.containsDenied()

            if (deniedWriteStorage) {
                success = false
                updateUi()
                context.showToast(formatString(R.string.s_need_access_to_your_downloads_folder_to_save_your_file, AppUtils.appName))
            } else if (grantResults.isNotEmpty()) {
                success = null
                updateUi()
                checkProof()
            }
        }
    }
}
