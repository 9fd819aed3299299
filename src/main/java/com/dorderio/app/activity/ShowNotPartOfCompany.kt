package com.dorderio.app.activity

import com.dorderio.app.model.Company
import com.dorderio.app.utilities.companyById
import com.dorderio.app.utilities.showNotPartOfCompanyDialog
import com.dorderio.core.util.ioDispatcher
import kotlinx.coroutines.withContext

/**
 * Shows a dialog indicating that the user is no longer a part of [company].
 *
 * @param company the [Company] the user is no longer part of (or null to look it up by [id])
 * @param id the id of the [Company] the user is no longer a part of, shown when no name is available
 */
internal suspend fun AppReopenActivity.showNotPartOfCompany(company: Company?, id: Long) {
    // The company lookup runs on the IO dispatcher only when no company is passed; if nothing is
    // found, or its name is null, the id is shown.
    showNotPartOfCompanyDialog(
        this,
        (company ?: withContext(ioDispatcher) { companyById(id) })?.name ?: id.toString(),
        showNotPartOfCompanyAction()
    )
}
