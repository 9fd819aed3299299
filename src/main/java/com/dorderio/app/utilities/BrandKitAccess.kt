package com.dorderio.app.utilities

import android.app.Activity
import androidx.fragment.app.Fragment
import com.dorderio.app.LandingActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

/** The brand kit library comes with the paid plan (the user's own, or the workspace's). */
fun hasLibrary(): Boolean = isPremium()

/** No plan offers the brand kit library free, so signed-out users are sent to upgrade like the others. */
fun isLibraryFree(): Boolean = false

/** Offers the signed-out user to sign in. */
fun Fragment.promptSignIn() {
    activity?.let { it.startActivity(it.newIntentForClass(LandingActivity::class.java)) }
}

/** Tells the user a request failed for want of a connection. */
fun Fragment.showNetworkError() = toast(R.string.please_check_your_connection)

fun android.content.Context.showNetworkError() = toast(R.string.please_check_your_connection)

/** Opens the upgrade screen, [reason] saying what the user tried. */
fun Activity?.openUpgrade(reason: String) {
    this?.startActivity(newIntentForClass(UpgradeActivity::class.java, "argReason" to reason))
}
