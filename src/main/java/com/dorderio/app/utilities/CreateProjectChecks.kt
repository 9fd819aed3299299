package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.core.base.getInt
import com.dorderio.core.base.prefs
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

/**
 * Checks run when the server refuses to create a design (HTTP 402) or can't be reached: see
 * fragments.template.handleCreateProjectResponse and its retry dialog.
 */

/** Reads the user's details (and so the subscription) from the server again, then hands whether that worked to the handler [handler] gives. */
fun Activity.recheckSubscription(handler: () -> suspend (Boolean) -> Unit) {
    (this as? LifecycleOwner)?.lifecycleScope?.launch {
        handler()(Dorderio.userRepository.fetchUserDetails() is UserDetailsResponse.Success)
    }
}

/** Hands the credit balance stored on the device to the handler [handler] gives. */
fun Activity.handlePaymentRequired(handler: () -> (Int?) -> Unit) = handler()(prefs().getInt("prefsKeyCredit"))

/** Tells the user that a premium plan is needed ([reason]: what they tried, for the analytics). */
fun Context.showPickPremiumDialog(reason: String) {
    Analytics.track(reason)
    alertCompat(R.string.this_template_needs_a_premium_plan) { positiveButton(android.R.string.ok) }.showDialog()
}

/** Hands [then] whether the device has an internet connection. */
fun Activity.checkInternetThen(then: (Boolean) -> Unit) {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    then(manager?.getNetworkCapabilities(manager.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true)
}

/** Hands [then], once the activity is resumed, whether it is still going on. */
fun Activity.runWhenActive(then: (Boolean) -> Unit) {
    val owner = this as? LifecycleOwner ?: return then(false)
    @Suppress("DEPRECATION")
    owner.lifecycleScope.launchWhenResumed { then(!isFinishing) }
}
