/*
 * Continues registration by fetching companies as a new email user.
 */
package com.dorderio.app.activity.main

internal fun RegisterActivity.fetchCompaniesAfterRegister() {
  fetchCompaniesAndProceed("email", newUser = true)
}
