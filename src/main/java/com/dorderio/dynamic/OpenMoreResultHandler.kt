/*
 * On success, shows an unlocked toast, updates lock state and dismisses the bottom sheet; a failed
 * result changes nothing.
 */
package com.dorderio.dynamic

import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class OpenMoreResultHandler(
    private val dialog: BottomSheetDialog
) : (PspdfCoordinator, Boolean) -> Unit {
    override fun invoke(coordinator: PspdfCoordinator, success: Boolean) {
        if (success) {
            coordinator.activity.toast(R.string.pdf_unlocked)

            // When the holder or view model is null, the elvis operator falls back to
            // finishEditing instead of submitting SetLocked(true).
            coordinator.viewModelHolder?.viewModel?.submit(ViewModelHolder.ViewActions.SetLocked(true)) ?: coordinator.finishEditing()

            dialog.dismissSafely()
        }
    }
}
