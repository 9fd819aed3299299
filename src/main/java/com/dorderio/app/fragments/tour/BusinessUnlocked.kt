package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.pdf.R

/**
 * Tells the user their business plan is unlocked, once UpdateWorkspace has set up its workspace (and set the
 * screen's result): closing the notice finishes the set-up screen.
 */
class BusinessUnlocked : DialogScreenFragment() {
    override val layoutResId = R.layout.dialog_message
    override val titleResId = R.string.dialog_title_business_unlocked
    override val screenName = "Business Unlocked"

    override fun configureAlert(builder: AlertDialog.Builder) {
        builder.setPositiveButton(android.R.string.ok, null)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        view?.findViewById<TextView>(R.id.tvMessage)?.setText(R.string.your_business_workspace_is_ready)
    }

    override fun onDismissed() {
        activity?.finish()
    }
}
