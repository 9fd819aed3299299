/*
 * Toggles a placeholder's selection: a position already in the filler's selected set is unchecked
 * and removed, and any other position is checked and added.
 */
package com.dorderio.app.fragments.create

class PlaceholderViewSelectionToggle(
    private val filler: TemplatePlaceholderFiller,
    private val view: TemplatePlaceholderFiller.PlaceholderView
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // The check mark and the set change together, so the view matches the selection.
        if (position in filler.selectedPositions) { // Toggle removal from selection
            view.setChecked(false)
            filler.selectedPositions.remove(position)
        } else { // Toggle adding to selection
            view.setChecked(true)
            filler.selectedPositions.add(position)
        }
    }
}
