/*
 * Handles a dialog's confirm click by setting the shared redirecting flag, then routing by sign-in
 * state and active company id. It either opens AccountSetupActivity in create-workspace mode,
 * starts sign-in with the same arguments, or, when signed out, shows a toast and queues the same
 * routing to run after sign-in. The optional andDo callback runs after the activity starts, on
 * sign-in failure or cancel, or at once in the signed-out case.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.DialogInterface
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.core.base.findActivity
import com.dorderio.core.util.findToolbarActivity
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.showToast
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

class NotPartOfCompanyConfirm(
    private val redirecting: Ref.BooleanRef,
    private val isSignedIn: Boolean,
    private val context: Context,
    private val andDo: (() -> Unit)?
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // Set before any branch runs, so the caller holding the same reference sees true even when
        // no activity ends up started.
        redirecting.element = true

        // Signed in with the "dorderio" company opens account setup directly; any other company
        // goes through sign-in.
        if (isSignedIn && activeCompanyId == "dorderio")
            // If no activity is found or no intent is built, the let block is skipped and andDo
            // never runs.
            findActivity(context)?.newIntentForClass<AccountSetupActivity>(
                "argCreateWorkspaceFlow" to true,
                "argReason" to "Create workspace after losing access"
            )?.let {
                // Without andDo, the intent goes through startActivityForResult with request code
                // 7003, the same code the signed-out path uses.
                if (andDo != null)
                    // When findToolbarActivity yields null, this falls back to a plain
                    // startActivity and runs andDo right after it.
                    findToolbarActivity(context)?.startActivityWithCallback(it, andDo) ?: findActivity(context)?.run {
                        startActivity(it)
                        andDo.invoke()
                    }
                else
                    findActivity(context)?.startActivityForResult(it, 7003)
            }
        else if (isSignedIn)
            // For any other company, andDo runs only on sign-in failure or cancel.
            context.signIn(
                1L,
                "argCreateWorkspaceFlow" to true,
                "argReason" to "Create workspace after losing access",
                onFail = { andDo?.invoke() },
                onCancel = { andDo?.invoke() != null }
            )
        else {
            context.showToast(R.string.you_will_be_taken_to_the_right_screen_after_you_sign_in)
            // On a MainActivity, redirectedToWorkspaceSetup stops repeats; for any other activity
            // the check is null != true and passes every time.
            Dorderio.runAfterSignIn {
                // Redirect only once per main screen
                if ((it as? MainActivity)?.redirectedToWorkspaceSetup != true) {
                    (it as? MainActivity)?.redirectedToWorkspaceSetup = true
                    if (activeCompanyId == "dorderio")
                        it.startActivityForResult(
                            it.newIntentForClass<AccountSetupActivity>(
                                "argCreateWorkspaceFlow" to true,
                                "argReason" to "Create workspace after losing access"
                            ),
                            7003
                        )
                    else
                        it.signIn(
                            1L,
                            "argCreateWorkspaceFlow" to true,
                            "argReason" to "Create workspace after losing access"
                        )
                }
            }
            // In this signed-out path andDo runs before the queued redirect has happened.
            if (andDo != null)
                andDo()
        }
    }
}
