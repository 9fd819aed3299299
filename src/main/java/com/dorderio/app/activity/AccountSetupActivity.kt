package com.dorderio.app.activity

import android.app.Activity
import android.os.Bundle
import com.dorderio.app.DialogScreen
import dagger.hilt.android.AndroidEntryPoint

/**
 * Sets a new account up, one step after the other: the welcome (left out with "argSkipWelcome"), the user type,
 * the formats of interest, the app theme and the email validation. Each step is a dialog that hands on to
 * [showNextStep]; after the last one the screen closes with RESULT_OK (request 7003 of MainActivity).
 */
@AndroidEntryPoint
class AccountSetupActivity : Hilt_AccountSetupActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null)
            showDialogScreen(if (intent.getBooleanExtra("argSkipWelcome", false)) steps[1] else steps[0])
    }

    /** Shows the step after [step], or closes the setup after the last one. */
    fun showNextStep(step: DialogScreen) {
        val next = steps.getOrNull(steps.indexOf(step) + 1)
        if (next != null)
            showDialogScreen(next)
        else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        /** The account set-up's steps, in order. */
        val steps = listOf(
            DialogScreen.SETUP_WELCOME,
            DialogScreen.SETUP_USER_TYPE,
            DialogScreen.SETUP_FORMATS,
            DialogScreen.SETUP_APP_THEME,
            DialogScreen.SETUP_EMAIL_VALIDATION
        )
    }
}
