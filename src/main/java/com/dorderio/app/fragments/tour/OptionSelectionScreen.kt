/*
 * Holds the selected positions of an options list in a state flow and keeps one selection across
 * fragment recreation. Item clicks and selectPosition both go through updateSelection, whose rules
 * depend on singleSelection and emptySelectionAllowed. onCreate reads a saved position into
 * preselectedPosition, and setItems applies it once a non-empty list arrives. onSaveInstanceState
 * saves only the first selected position, so a multi-selection comes back as a single item. View
 * holders mark selected rows and raise them.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import com.dorderio.core.base.dpToPx
import com.dorderio.core.fragment.OptionItem
import com.dorderio.pdf.R
import com.dorderio.core.fragment.OptionsScreenFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class OptionSelectionScreen<T : OptionItem> : OptionsScreenFragment<T>() {

    companion object {
        private const val SELECTED_POSITION = "SELECTED_POSITION"
    }

    protected var preselectedPosition: Int? = null

    open val emptySelectionAllowed: Boolean = false
    open val singleSelection: Boolean = true

    private val _selectedIds = MutableStateFlow<Set<Int>>(HashSet())

    override fun setItems(items: Collection<T>?) {
        super.setItems(items)

        // Apply the restored selection once there are items to select
        if (!items.isNullOrEmpty()) {
            preselectedPosition?.let { updateSelection(it) }
            preselectedPosition = null
        }
    }

    override fun onItemClick(v: View, position: Int) {
        updateSelection(position)
    }

    override fun isPositionSelected(position: Int): Boolean =
        selectedIds.value.contains(position)

    fun firstSelectedId() = selectedIds.value.firstOrNull()

    fun hasSelection() = _selectedIds.value.isNotEmpty()

    fun selectPosition(index: Int?) {
        updateSelection(index)
    }

    /**
     * A null position clears the selection in every mode, even when emptySelectionAllowed is
     * false.
     */
    private fun updateSelection(position: Int?) {
        if (position != null) {
            val selected = position in selectedIds.value
            // In single mode a tap on the selected row does nothing, so the selection never
            // empties this way, and a new row replaces the set: with {3} selected, tapping 5 gives
            // {5}.
            if (singleSelection) {
                if (!selected)
                    _selectedIds.value = setOf(position)
                return
            }
            val lastSelected = selectedIds.value.size == 1
            // The last selected item stays selected unless an empty selection is allowed
            if (selected && lastSelected && !emptySelectionAllowed)
                return
            // Toggles the position: with {1, 4} selected, tapping 4 gives {1} and tapping 2 gives
            // {1, 2, 4}.
            _selectedIds.update { selectedIds ->
                if (position in selectedIds)
                    selectedIds - position
                else
                    selectedIds + position
            }
        } else _selectedIds.update { emptySet() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        preselectedPosition = savedInstanceState?.takeIf { it.containsKey(SELECTED_POSITION) }
            ?.getInt(SELECTED_POSITION)
    }

    /** The options with the step's progress and its Next button (see [OnboardingStep]). */
    override val layoutId: Int get() = R.layout.fragment_option_selection

    override val setItemsOnCreateView: Boolean
        get() = true

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        firstSelectedId()?.let { selectedId ->
            outState.putInt(SELECTED_POSITION, selectedId)
        }
    }

    open inner class SelectionViewHolder(v: View) : BaseViewHolder(v) {
        override fun bind(position: Int, item: T) {
            super.bind(position, item)

            itemView.isSelected = isPositionSelected(position)
            // Selected rows sit 8dp above unselected ones.
            itemView.elevation = if (itemView.isSelected) dpToPx(8f) else 0f
        }
    }

    val selectedIds = _selectedIds.asStateFlow()
}
