package com.dorderio.app

import android.view.View
import com.dorderio.app.utilities.isGuestMode
import com.dorderio.app.utilities.logOut
import com.dorderio.app.utilities.userNeedsToGoOnline
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getString

/**
 * Fetches the config before proceeding. The e-mail is checked first, unless signing in as a guest while
 * [isGuestMode] is false.
 */
internal suspend fun SignIn.fetchConfigAndProceedBlock(
    asGuest: Boolean,
    email: String?,
    onInvalidEmail: ((email: String) -> Unit)?,
    proceed: () -> Unit
) {
    // Parsed as (asGuest && !isGuestMode) || isEmailValid(), so a guest sign-in outside guest
    // mode always fetches config. When neither holds, only the blacklist check runs.
    if (asGuest && !isGuestMode || Dorderio.configRepository.isEmailValid()) {
        // 0 and 8 are the Android VISIBLE and GONE values. They show progress during the blocking
        // fetch.
        hostActivity.setProgressVisibility(View.VISIBLE)
        val (config, responseCode) = Dorderio.configRepository.fetchConfig(smooth = false)
        val error = responseCode.toString()
        hostActivity.setProgressVisibility(View.GONE)

        when {
            config != null -> checkEmailBlacklistAndProceed(asGuest, email, onInvalidEmail, proceed)
            // A failed fetch that isn't down to being offline offers support and a retry.
            !hostActivity.userNeedsToGoOnline() -> showCantSignInDialog(
                "support_list",
                error,
                getDefaultPreferences().getString("user_email"),
                onCancel = cantSignInCancelAction(),
                retry = SupportListRetry(this)
            )
            // While offline, guests proceed without config and other users are logged out.
            asGuest -> checkEmailBlacklistAndProceed(asGuest, email, onInvalidEmail, proceed)
            else -> {
                setNewUserFlow("support_list", false)
                hostActivity.logOut()
            }
        }
    } else
        checkEmailBlacklistAndProceed(asGuest, email, onInvalidEmail, proceed)
}
