package com.dorderio.app

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.launchCatching

/**
 * The retry of the can't-sign-in dialog ("support_list" flow): fetches the config again, showing
 * progress meanwhile, so the next sign-in attempt finds it.
 */
internal class SupportListRetry(private val signIn: SignIn) : () -> Unit {
    override fun invoke() {
        signIn.hostActivity.setProgressVisibility(View.VISIBLE)
        signIn.hostActivity.lifecycleScope.launchCatching {
            Dorderio.configRepository.refresh()
            signIn.hostActivity.setProgressVisibility(View.GONE)
        }
    }
}
