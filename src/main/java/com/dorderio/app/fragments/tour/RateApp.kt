/*
 * Shows a rating prompt that names the app, with a Rate button that opens the store page and a Not
 * now button that just closes the dialog.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.openStorePage
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.pdf.R

/** Asks the user to rate the app (askForRating, after an export): Rate opens its store page. */
class RateApp : DialogScreenFragment() {
    override val layoutResId = R.layout.dialog_message
    override val titleResId = R.string.dialog_title_rate_app
    override val screenName = "Rate App"

    override fun configureAlert(builder: AlertDialog.Builder) {
        // If the fragment no longer has an activity when Rate is tapped, nothing opens.
        builder.setPositiveButton(getString(R.string.rate_s, getString(R.string.app_name))) { _, _ -> activity?.openStorePage() }
        builder.setNegativeButton(R.string.not_now, null)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // The app's name is inserted into the message here; if there is no view yet, no text is
        // set.
        view?.findViewById<TextView>(R.id.tvMessage)?.text = getString(R.string.enjoying_s_rate_it, getString(R.string.app_name))
    }
}
