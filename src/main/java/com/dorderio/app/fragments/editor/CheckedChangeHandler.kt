package com.dorderio.app.fragments.editor

import android.widget.CompoundButton
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.putBoolean

/**
 * Keeps the choice of one of the PDF terms check boxes: [box] 1 the accepted terms, 2 the rights to
 * use all fonts of future PDF files.
 */
class CheckedChangeHandler(private val box: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        userPreferences.putBoolean(if (box == 1) "prefsKeyAcceptedPdfTerms" else "prefsKeyHasAllFuturePdfFontsRights", isChecked)
    }
}
