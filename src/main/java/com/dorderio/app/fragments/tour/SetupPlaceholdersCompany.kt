package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.pdf.R

/** The brand set-up tour's company step: the user's company details, as the templates' placeholders take them. */
class SetupPlaceholdersCompany : PlaceholderDetailsSetup() {
    override val screen = DialogScreen.SETUP_PLACEHOLDERS_COMPANY

    override val rLlContent: View? get() = view?.findViewById(R.id.llContent)
    override val rBRefresh: View? get() = view?.findViewById(R.id.bRefresh)

    override fun setupButtons(db: AlertDialog.Builder) {
        super.setupButtons(db)
        db.setPositiveButton(R.string.next, SetupPlaceholdersCompanyClickListener())
    }

    override fun showUserDetails(userDetails: Map<String, Collection<String>>) = showDetails(userDetails, fields)

    companion object {
        private val fields = mapOf("company_name" to R.id.etCompanyName, "company_email" to R.id.etCompanyEmail, "company_phone_number" to R.id.etCompanyPhone, "company_website" to R.id.etCompanyWebsite)

        /** Next: the typed details are saved to the profile, then the tour goes on. */
        @JvmStatic
        fun onCompanyDialogClick(dialog: DialogInterface, which: Int) = saveDetails(dialog, fields, DialogScreen.SETUP_PLACEHOLDERS_COMPANY)
    }
}
