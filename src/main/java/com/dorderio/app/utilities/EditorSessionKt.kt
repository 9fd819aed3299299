package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

/** The user works in their own workspace, which the editor's API paths name "dorderio". */
fun usesDefaultCompany(): Boolean = activeCompanyId == null

/** The editor was refused again right after a silent sign-in: the user is told and signed out. */
fun handleSessionExpired(context: Context) {
    toast(context, context.getString(R.string.session_expired))
    context.logOut(LogOutFlow.LOGIN_FAILURE)
}
