/*
 * Starts an email sign-in using the landing activity's email field and any autofill password. It
 * also passes handlers for an invalid email, a missing account and the single-login case.
 */
package com.dorderio.app

import com.dorderio.core.util.setErrorById
import com.dorderio.core.util.textOf
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

internal fun autoSignIn(activity: LandingActivity, autoFillPassword: Ref.ObjectRef<String>) { with (activity) {
    // When no fragments are present, no sign-in starts and none of the handlers run.
    if (!hasFragments())
        return

    // An empty email shows the "please enter" error, otherwise the "valid address" error. For a
    // deleted account, dismissing the dialog finishes the activity only if an autofill password
    // was set.
    signInWithEmail(
        textOf(emailInput),
        null,
        autoFillPassword = autoFillPassword.element,
        invalidatePassword = { email ->
            emailErrorView().setErrorById(if (email.isEmpty())
                R.string.please_enter_your_email else R.string.please_enter_a_valid_email_address)
        },
        nonExistingUserHandler = { email ->
            if (isDeletedAccount)
                showCantSignInDialog("email", "user_does_not_exist_anymore", email, onDismiss = {
                    if (autoFillPassword.element != null)
                        finish()
                })
            else
                startRegisterActivity(email)
        },
        singleLoginHandler = { email ->
            redirectToLogin(email)
        }
    )
} }
