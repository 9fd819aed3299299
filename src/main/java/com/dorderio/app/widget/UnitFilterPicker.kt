package com.dorderio.app.widget

import android.view.View
import com.dorderio.app.model.Cache
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.network.UserRepository
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.util.toKey
import com.dorderio.pdf.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * The unit filter picker (DialogScreen.UNIT_FILTER_PICKER), on its Hilt base
 * [HiltOptionsDialogFragment]: the sizes the format lists show; a pick is the user's
 * "paper_measure_unit" and the cached filter ([Cache.paperMeasureUnit]).
 */
@AndroidEntryPoint
class UnitFilterPicker : HiltOptionsDialogFragment<UnitFilter>() {
    override val name = "Unit Filter Picker"

    override fun getTitleId() = R.string.dialog_title_unit_filter_picker

    /** Set by Hilt ([UnitFilterPickerMembersInjector]). */
    @javax.inject.Inject
    lateinit var userRepository: UserRepository

    override fun getActions() = UnitFilter.values().toList()

    override fun onItemClick(view: View, position: Int) {
        val filter = items[position]
        getUserPreferences().edit().putString("paper_measure_unit", filter.toKey()).apply()
        Cache.setUnitFilter(filter)
        dismiss()
    }
}
