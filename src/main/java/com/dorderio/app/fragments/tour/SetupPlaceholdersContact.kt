package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.pdf.R

/** The brand set-up tour's contact step: the user's contact details, as the templates' placeholders take them. */
class SetupPlaceholdersContact : PlaceholderDetailsSetup() {
    override val screen = DialogScreen.SETUP_PLACEHOLDERS_CONTACT

    override val rLlContent: View? get() = view?.findViewById(R.id.llContent)
    override val rBRefresh: View? get() = view?.findViewById(R.id.bRefresh)

    override fun setupButtons(db: AlertDialog.Builder) {
        super.setupButtons(db)
        db.setPositiveButton(R.string.next, SetupPlaceholdersContactClickListener())
    }

    override fun showUserDetails(userDetails: Map<String, Collection<String>>) = showDetails(userDetails, fields)

    companion object {
        private val fields = mapOf("full_name" to R.id.etFullName, "email" to R.id.etEmail, "phone" to R.id.etPhone, "website" to R.id.etWebsite)

        /** Next: the typed details are saved to the profile, then the tour goes on. */
        @JvmStatic
        fun onContactDialogClick(dialog: DialogInterface, which: Int) = saveDetails(dialog, fields, DialogScreen.SETUP_PLACEHOLDERS_CONTACT)
    }
}
