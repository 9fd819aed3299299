package com.dorderio.app.utilities

import androidx.fragment.app.FragmentActivity
import com.dorderio.core.base.formattedStringOf
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.setProgressMessageText
import com.dorderio.pdf.R

/** Shows the name of the file being fetched in the fragment's progress dialog, if one is open. */
internal class FetchingMessageUpdater(private val fragment: ScreenFragment) : (FragmentActivity, String) -> Unit {

    override fun invoke(p1: FragmentActivity, p2: String) {
        // Does nothing while no progress dialog is open; the file name fills the only placeholder
        // of the message.
        fragment.toolbarActivity?.progressDialog?.setProgressMessageText(formattedStringOf(R.string.fetching_file_s, p2))
    }
}
