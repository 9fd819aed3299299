package com.dorderio.app.widget

import android.os.Bundle
import com.dorderio.app.network.UserRepository
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.pdf.R

/**
 * The dialog DialogScreen names for this screen: nothing else in the project says more about it, so it
 * is in its plainest form, an alert showing its title.
 */
class UnitFilterPicker : DialogScreenFragment() {
    override val layoutResId = R.layout.fragment_fallback
    override val titleResId = R.string.dialog_title_unit_filter_picker
    override val screenName = "Unit Filter Picker"

    /** Set by Hilt ([UnitFilterPickerMembersInjector]). */
    @javax.inject.Inject
    lateinit var userRepository: UserRepository

    override fun restoreState(savedInstanceState: Bundle?) = Unit
}
