/*
 * Continues a successful Facebook sign-in by fetching companies under flow "fb".
 */
package com.dorderio.app

private suspend fun SignIn.onFacebookSignInSuccess(
    newUser: Boolean
) {
    fetchCompaniesAndProceed(
        flow = "fb",
        newUser = newUser
    )
}
