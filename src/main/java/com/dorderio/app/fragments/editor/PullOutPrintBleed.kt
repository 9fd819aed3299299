/*
 * Shows the bleed step of a pull-out print flow and talks to the rest of the flow only by posting
 * Event objects. It reads the print order from its arguments and labels the step. It reports its
 * content height to the picker whenever that height changes. It forwards each mirror-edges toggle
 * and asks for a bleed check on the order's first item. The continue button posts the final
 * mirror-edges choice.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.widget.RelativeLayout
import com.dorderio.app.Screen
import com.dorderio.app.ViewIds
import com.dorderio.app.model.Event
import com.dorderio.app.model.PrintOrder
import com.dorderio.core.base.ResourceUtils
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.view.Button
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.TextView
import com.dorderio.pdf.R
import com.google.gson.reflect.TypeToken

class PullOutPrintBleed : ScreenFragment() {
    override val screen: Screen = Screen.PULL_OUT_PRINT_BLEED

    override val layoutId: Int get() = R.layout.fragment_pull_out_print_bleed

    /**
     * Set in onCreate from the argPrintOrder JSON, or to an empty PrintOrder when that argument is
     * missing.
     */
    private lateinit var order: PrintOrder

    /**
     * The last height sent in cmdSetPullOutPickerHeight, kept so that a layout pass with an
     * unchanged height posts nothing.
     */
    private var pickerHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        order = arguments?.fromJson("argPrintOrder", object : TypeToken<PrintOrder>() {}) ?: PrintOrder()
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Without arguments the label reads step 2 of 3.
        view!!.findViewById<TextView>(ViewIds.tvStep).text = ResourceUtils.formatString(
            R.string.step_d1_of_d2,
            arguments?.getInt("argPrintStepCurrent", 2) ?: 2,
            arguments?.getInt("argPrintStepTotal", 3) ?: 3
        )

        view?.findViewById<RelativeLayout?>(ViewIds.rlContent)?.let {
            it.onLaidOut(this) {
                val h = height

                if (h != pickerHeight) {
                    pickerHeight = h
                    Event("cmdSetPullOutPickerHeight", h).post()
                }
            }
        }

        // The checkbox takes its value from arguments only on first creation; after recreation
        // that value is not applied again.
        if (savedInstanceState == null)
            view!!.findViewById<CheckBox>(ViewIds.cbMirrorEdges).isChecked = arguments?.getBoolean("argPrintMirrorEdges") ?: false

        // The listener is attached only after the initial checked state is set above.
        view!!.findViewById<CheckBox>(ViewIds.cbMirrorEdges).setOnCheckedChangeListener { _, isChecked ->
            Event("cmdPrintMirrorEdges", isChecked).post()
        }

        checkBleed()

        view!!.findViewById<Button>(ViewIds.bContinue).setOnClickListener {
            Event("cmdPrintBleedPicked", view!!.findViewById<CheckBox>(ViewIds.cbMirrorEdges).isChecked).post()
        }
    }

    fun checkBleed() {
        // This needs the order to have an item with at least one id, because the !! and first()
        // calls throw otherwise.
        Event("cmdCheckBleed", number = order.item!!.ids!!.first()).post()
    }
}
