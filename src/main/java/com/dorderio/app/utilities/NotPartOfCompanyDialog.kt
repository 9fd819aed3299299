package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Company
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showSafely
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

/** The company among the user's companies (the workspaces kept in [Cache.companies]) with [id], if the user is in it. */
fun companyById(id: Long): Company? = Cache.companies?.firstOrNull { it.id == id }

/**
 * Tells the user that they are no longer a part of the company [companyName]; its confirm sets up a
 * workspace of their own ([NotPartOfCompanyConfirm]), ignore leaves things as they are. [andDo] runs
 * once the dialog is done, unless the confirm redirects (which runs it itself).
 */
fun showNotPartOfCompanyDialog(context: Context, companyName: String, andDo: (() -> Unit)?) {
    val redirecting = Ref.BooleanRef()
    context.alertCompat(context.getString(R.string.you_are_no_longer_a_part_of_s, companyName), context.getString(R.string.no_access_to_workspace)) {
        positiveButton(R.string.create_workspace, NotPartOfCompanyConfirm(redirecting, isSignedIn, context, andDo))
        negativeButton(R.string.ignore, NotPartOfCompanyIgnoreClick)
        onDismiss { if (!redirecting.element) andDo?.invoke() }
    }.showSafely()
}
