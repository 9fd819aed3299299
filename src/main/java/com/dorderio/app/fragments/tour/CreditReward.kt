/*
 * Shows a one-button message dialog giving the credit count from the "item" argument, worded with
 * the plural form that count needs. OK only closes it.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.pdf.R

/** Tells the user how many credits a watched ad earned them ("item"). */
class CreditReward : DialogScreenFragment() {
    override val layoutResId = R.layout.dialog_message
    override val titleResId = R.string.dialog_title_credit_reward
    override val screenName = "Credit Reward"

    override fun configureAlert(builder: AlertDialog.Builder) {
        builder.setPositiveButton(android.R.string.ok, null)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // Without arguments the count is 0. For example, 1 gives the singular text and 5 the
        // plural, each with the number filled in.
        val credits = arguments?.getInt("item") ?: 0
        view?.findViewById<TextView>(R.id.tvMessage)?.text = resources.getQuantityString(R.plurals.you_earned_d_credits, credits, credits)
    }
}
