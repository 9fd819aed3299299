/*
 * Wraps a dialog's show listener so that a bottom sheet dialog first gets its expanded-state
 * background, then the wrapped listener runs.
 */
package com.dorderio.core.fragment

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Shows the expanded background once a sheet is shown, then tells [listener]. */
class SheetShowListener(
    private val callback: DialogScreenFragment.SheetBackgroundCallback,
    private val listener: DialogInterface.OnShowListener?
) : DialogInterface.OnShowListener {
    /**
     * Other dialog types skip the background but still reach listener; a null listener is skipped.
     */
    override fun onShow(dialog: DialogInterface?) {
        (dialog as? BottomSheetDialog)?.let {
            callback.applyBackground(BottomSheetBehavior.STATE_EXPANDED, it.findViewById(com.google.android.material.R.id.design_bottom_sheet))
        }
        listener?.onShow(dialog)
    }
}

