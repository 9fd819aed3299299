package com.dorderio.app.fragments.tour

import android.os.Bundle
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.pdf.R

/**
 * The dialog DialogScreen names for this screen: nothing else in the project says more about it, so it
 * is in its plainest form, an alert showing its title.
 */
class SetupBusiness : DialogScreenFragment() {
    override val layoutResId = R.layout.fragment_fallback
    override val titleResId = R.string.dialog_title_setup_business
    override val screenName = "Setup Business"

    override fun restoreState(savedInstanceState: Bundle?) = Unit
}
