package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Category
import com.dorderio.app.utilities.fetchBusinessCategories
import com.dorderio.app.utilities.updateUserProfile
import com.dorderio.core.base.findActivity
import com.dorderio.pdf.R

/**
 * The account set-up's business step: the business category, picked from the top-level ones and
 * saved to the user's profile; the set-up then goes on to the formats.
 */
class SetupBusiness : TourStepBase() {
    override val screen = DialogScreen.SETUP_BUSINESS
    override val layoutId = R.layout.fragment_fallback
    override val totalPages get() = AccountSetupActivity.steps.size
    override val setupPage get() = AccountSetupActivity.steps.indexOf(screen)

    override fun setupButtons(db: AlertDialog.Builder) {
        requireActivity().fetchBusinessCategories()
        db.setSingleChoiceItems(Cache.businessCategories.map { it.name }.toTypedArray(), -1, null)
        db.setPositiveButton(R.string.next, SetupBusinessClickListener())
    }

    /** Checks [category] in the list (one of another level checks nothing). */
    fun setCategory(category: Category) {
        (dialog as? AlertDialog)?.listView?.setItemChecked(Cache.businessCategories.indexOf(category), true)
    }

    fun updateVisibility(visibility: Int) = setProgressVisibility(visibility)

    companion object {
        /** Next: the checked category's alias goes to the profile as "business_category", then the formats step shows. */
        @JvmStatic
        fun onBusinessDialogClick(dialog: DialogInterface, which: Int) {
            val category = Cache.businessCategories.getOrNull((dialog as AlertDialog).listView.checkedItemPosition)
            val activity = findActivity(dialog.context) as? AccountSetupActivity ?: return
            if (category == null) return activity.showNextStep(DialogScreen.SETUP_USER_TYPE)
            activity.updateUserProfile("business_category" to category.alias, onSuccess = {
                activity.showNextStep(DialogScreen.SETUP_USER_TYPE)
            })
        }
    }
}
