/*
 * Shows the image-quality step of a pull-out print flow as a status panel with three states.
 * imageQualityPassed is null while checking, true when the images passed and false when they
 * failed. A quality check is requested only while that value is null. Started and finished events
 * drive the value, and updateUi redraws the icon, message, buttons and background from it. The
 * value is saved across recreation, and content height changes are posted to the picker.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dorderio.app.Screen
import com.dorderio.app.ViewIds
import com.dorderio.app.model.Event
import com.dorderio.app.model.PrintOrder
import com.dorderio.core.base.ResourceUtils
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.applyVisibility
import com.dorderio.core.view.Button
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextView
import com.dorderio.pdf.R
import com.google.gson.reflect.TypeToken

class PullOutPrintImages : ScreenFragment() {
    override val screen: Screen = Screen.PULL_OUT_PRINT_IMAGES

    override val layoutId: Int get() = R.layout.fragment_pull_out_print_images

    private lateinit var order: PrintOrder

    /**
     * Holds the three-state result; it is kept in the instance state under the "PASSED" key.
     */
    private var imageQualityPassed: Boolean? = null

    /**
     * The last height posted to the picker, so repeated layouts with the same height post nothing.
     */
    private var pickerHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        order = arguments?.fromJson("argPrintOrder", object : TypeToken<PrintOrder>() {}) ?: PrintOrder()

        // When "PASSED" is absent, the current value is kept, which is null in a new instance.
        imageQualityPassed = if (savedInstanceState?.containsKey("PASSED") == true)
            savedInstanceState.getBoolean("PASSED")
        else
            imageQualityPassed
    }

    override fun onEventMainThread(e: Event) {
        when (e.name) {
            "cmdCheckImageQualityStarted" -> if (CoreUtils.isAlive(this) && imageQualityPassed != true) {
                view?.findViewById<View?>(ViewIds.progressLoading)?.let { applyVisibility(View.VISIBLE, it) }
                view?.findViewById<ImageView?>(ViewIds.ivIcon)?.visibility = View.INVISIBLE

                if (imageQualityPassed == false) {
                    imageQualityPassed = null
                    updateUi()
                }
            }
            "cmdCheckImageQualityFinished" -> if (CoreUtils.isAlive(this)) {
                // Only a value equal to Boolean true counts as a pass, so a null or any other
                // value becomes false.
                Event("cmdPrintPullOutPickerStillAlive").post()
                imageQualityPassed = e.value == true
                updateUi()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Removing the key when unknown makes a recreated fragment treat the result as null and
        // request a new check.
        imageQualityPassed?.let { outState.putBoolean("PASSED", it) } ?: outState.remove("PASSED")
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(ViewIds.tvStep).text = ResourceUtils.formatString(
            R.string.step_d1_of_d2,
            arguments?.getInt("argPrintStepCurrent", 1) ?: 1,
            arguments?.getInt("argPrintStepTotal", 3) ?: 3
        )

        // Redrawing before the request makes the loading state appear at once. A restored result
        // skips the request, so recreation does not rerun the check.
        updateUi()

        if (imageQualityPassed == null)
            // This needs the order's item and a non-empty id list, because the !! and first()
            // calls throw otherwise.
            Event("cmdCheckImageQuality", number = order.item!!.ids!!.first()).post()

        view!!.findViewById<Button>(ViewIds.bSkip).setOnClickListener {
            Event("cmdPrintImagesSkipped").post()
        }
    }

    private fun updateUi() {
        view?.findViewById<View?>(ViewIds.progressLoading)?.let {
            applyVisibility(if (imageQualityPassed == null) View.VISIBLE else View.GONE, it)
        }
        if (imageQualityPassed != null)
            view?.findViewById<View?>(ViewIds.progressLoading)?.visibility = View.GONE

        view?.findViewById<RelativeLayout?>(ViewIds.rlStatus)?.let {
            val tvMessage = view?.findViewById<TextView?>(ViewIds.tvMessage)
            val ivIcon = view?.findViewById<ImageView?>(ViewIds.ivIcon)
            val bSkip = view?.findViewById<Button?>(ViewIds.bSkip)
            val bContinue = view?.findViewById<Button?>(ViewIds.bContinue)

            // Each branch sets up the child views for its state and returns the background
            // drawable. Loading uses gray, a pass uses the success shape and a failure uses the
            // failure shape.
            it.setBackgroundResource(when (imageQualityPassed) {
                null -> {
                    ivIcon?.visibility = View.INVISIBLE
                    bSkip?.visibility = View.GONE
                    bContinue?.visibility = View.INVISIBLE
                    tvMessage?.setText(R.string.loading)
                    
                    R.drawable.rectangle_gray_rounded_8dp
                }
                true -> {
                    ivIcon?.visibility = View.VISIBLE
                    bSkip?.visibility = View.GONE
                    bContinue?.visibility = View.VISIBLE
                    // The continue listener is replaced on every result, so the same button posts
                    // cmdPrintImagesPicked after a pass and cmdPrintFixImages after a failure.
                    bContinue?.setOnClickListener {
                        Event("cmdPrintImagesPicked").post()
                    }
                    bContinue?.setText(R.string.action_continue)
                    tvMessage?.setText(R.string.your_images_are_high_quality_and_will_look_clear_and_sharp_when_printed)
                    ivIcon?.let { icon -> CoreUtils.setTint(ResourceUtils.getColor(R.color.green, context), icon) }
                    ivIcon?.setImageResource(R.drawable.ic_done_24dp)
                    
                    R.drawable.rectangle_success_rounded
                }
                false -> {
                    ivIcon?.visibility = View.VISIBLE
                    // Skip is shown only on failure, which lets the user move on without fixing
                    // the images.
                    bSkip?.visibility = View.VISIBLE
                    bContinue?.visibility = View.VISIBLE
                    bContinue?.setOnClickListener {
                        Event("cmdPrintFixImages").post()
                    }
                    bContinue?.setText(R.string.fix)
                    tvMessage?.setText(R.string.your_images_are_low_quality_and_will_look_blurry_or_pixelated_when_printed)
                    ivIcon?.let { icon -> CoreUtils.setTint(ResourceUtils.getColor(R.color.error, context), icon) }
                    ivIcon?.setImageResource(R.drawable.ic_exclamation_24dp)

                    R.drawable.rectangle_failure_rounded
                }
            })
        }

        // While loading, the height is posted from layout callbacks. Once a result is shown, it is
        // read a single time after 100 ms instead, and posted only if it changed.
        if (imageQualityPassed == null) {
            view?.findViewById<RelativeLayout?>(ViewIds.rlContent)?.let {
                it.onLaidOut(this) {
                    val h = height

                    if (h != pickerHeight) {
                        pickerHeight = h
                        Event("cmdSetPullOutPickerHeight", h).post()
                    }
                }
            }
        } else {
            runDelayed(100L) {
                view?.findViewById<RelativeLayout?>(ViewIds.rlContent)?.height?.let { h ->
                    if (h != pickerHeight) {
                        pickerHeight = h
                        Event("cmdSetPullOutPickerHeight", h).post()
                    }
                }
            }
        }
    }

    companion object
}
