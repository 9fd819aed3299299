package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.okButton
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R

/** The products of the plan [flavor] ("business", else premium). */
fun List<String>.forFlavor(flavor: String): List<String> = filter { (".business." in it) == (flavor == "business") }

/** The plan whose subscription the user manages here: the business plan in a company workspace. */
fun Activity.fetchSubscriptionFlavor(callback: (String?) -> Unit) = callback(if (isCompanyFlow) "business" else "pro")

/** Opens the store's management of the subscription to [sku], then runs [then]. */
fun Activity.openSubscriptionManagement(sku: String, then: () -> Unit) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=$sku&package=$packageName")))
    then()
}

/** A Huawei device: it comes without Google Play. */
fun isHuawei(): Boolean = android.os.Build.MANUFACTURER.equals("huawei", ignoreCase = true)

/** Opens the store's list of the user's subscriptions for this app. */
fun Activity.manageSubscriptions() =
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=$packageName")))

/** Tells the user that no subscription was found, then runs [then]. */
fun Activity.showNoSubscriptionFound(then: () -> Unit) {
    val dialog = alertCompat(R.string.you_have_no_active_subscriptions) { okButton() }.showDialog()
    if (dialog == null) then() else dialog.setOnDismissListener { then() }
}

/** Tells the user the subscription could not be looked up (the plan of it is unknown). */
fun Activity.showSubscriptionError() {
    alertCompat(R.string.something_went_wrong) { okButton() }.showDialog()
}

/** Shows the premium plans, [reason] saying what the user came for. */
fun Activity.openPlans(reason: String) = RedirectTarget.UPGRADE.open(this, reason)

/** Shows the business plans, [reason] saying what the user came for. */
fun Activity.openBusinessPlans(reason: String) = RedirectTarget.UPGRADE.open(this, reason, "business")
