/*
 * Loads the company list after sign-in and picks the company to continue with, then fetches the
 * member profile for it. The choice follows an explicit domain first, then a domain from the
 * activity intent, then the stored active company id, then the first fetched company. If the fetch
 * fails, the result depends on whether the user must go online: the user gets either a
 * can't-sign-in dialog or a reset flow and a logout.
 */
package com.dorderio.app

import android.net.Uri
import android.view.View
import com.dorderio.app.model.Company
import com.dorderio.app.network.model.NetworkResult
import com.dorderio.app.utilities.getDorderioCompany
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.logOut
import com.dorderio.app.utilities.mayUseCompanyFlow
import com.dorderio.app.utilities.userNeedsToGoOnline
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getLong
import com.dorderio.core.base.getString
import com.dorderio.core.util.nonBlankOrNull

suspend fun SignIn.proceedWithCompanies(companyDomain: String?, redirectUri: Uri?, newUser: Boolean) {
    val companiesResult = Dorderio.repository.getCompanies()
    if (companiesResult.isSuccess && mayUseCompanyFlow()) {
        val companies = (companiesResult as? NetworkResult.Success<List<Company>, String>)?.data
        val defaultCompany = getDorderioCompany()
        // The default company is added so that the intent and saved-id lookups can match it, but
        // the last fallback, companies?.firstOrNull(), never picks it.
        val companiesWithDefault = companies.orEmpty() + listOf(defaultCompany)
        val selectedCompany = when {
            companyDomain == defaultCompany.domain -> defaultCompany
            // An unknown domain gives null, which leads to the logout below; onCompanySelected
            // runs only when a company matches.
            companyDomain != null -> {
                companies?.find { it.domain == companyDomain }?.also {
                    onCompanySelected(it)
                }
            }
            else -> {
                val lastUsedCompanyDomain = hostActivity.intent.getStringExtra("argCompanyDomain").nonBlankOrNull()
                lastUsedCompanyDomain?.let { domain -> companiesWithDefault.find { it.domain == domain } } ?: run {
                    val lastUsedCompanyId = getUserPreferences().getLong("prefsKeyActiveCompany")
                    companiesWithDefault.find { it.id == lastUsedCompanyId } ?: companies?.firstOrNull()
                }
            }
        }

        if (selectedCompany != null)
            fetchMemberProfileAndProceed(selectedCompany.id, redirectUri)
        else {
            setNewUserFlow("company", newUser)

            hostActivity.setProgressVisibility(View.GONE)

            hostActivity.logOut()
        }
    } else if (companiesResult.isSuccess) {
        // Without the company flow, the profile is fetched for company id 1.
        fetchMemberProfileAndProceed(1, redirectUri)
    } else if (!hostActivity.userNeedsToGoOnline()) {
        // Here the user need not go online, so the error code is shown in a dialog and logout
        // waits for its callback.
        showCantSignInDialog("company", (companiesResult as NetworkResult.Error<List<Company>, String>).code.toString(),
            getDefaultPreferences().getString("user_email"), newUser, socialSignInToken) { hostActivity.logOut() }
    } else {
        setNewUserFlow("company", newUser)

        hostActivity.setProgressVisibility(View.GONE)

        hostActivity.logOut()
    }
}
