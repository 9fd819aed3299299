package com.dorderio.app.activity.main

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R

/** The confirmation of a paid print order: its confirmation id ("item"); Done ends the order flow. */
class OrderPrintConfirmationActivity : ToolbarActivity() {
    override val layoutId: Int get() = R.layout.activity_order_print_confirmation

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        findViewById<TextView>(R.id.tvConfirmation).text = getString(R.string.order_print_confirmed_s, intent.getStringExtra("item"))
        findViewById<TextView>(R.id.bDone).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
