package com.dorderio.app.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import com.dorderio.app.BuildConfig
import com.dorderio.app.Dorderio
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.showSafely
import com.dorderio.pdf.R

/** Designs are created in this app: its main screen has the create tab. */
fun canCreateDesigns(): Boolean = !hidesCreateTab() && !isMicroApp

/** The full design editor is part of this app. */
fun hasFullEditor(): Boolean = isDorderio

/** The post scheduler (planned social posts) is part of this app. */
fun hasScheduler(): Boolean = isDorderio

/** The business (company workspace) flow is offered in this app. */
fun supportsBusinessFlow(): Boolean = isDorderio

/** Sign-in may pick one of the user's workspaces (companies): the builds that support the business flow. */
fun mayUseCompanyFlow(): Boolean = supportsBusinessFlow()

/** Credits are sold in this app: they pay for PDF imports, made where the PDF editor is. */
fun supportsCredits(): Boolean = hasPdfEditor()

/** The user's plan needs no credits: Pro+. */
fun hasUnlimitedCredits(): Boolean = isProPlus()

/** This build is the book cover edition. */
fun isWattpadApp(): Boolean = microApp == MicroApp.WATT

/** The team can be managed and invited to: in a company workspace. */
fun canInvite(): Boolean = isCompanyFlow

/** Sets the session's cookies for the web pages a link may lead to, then runs [then]. */
fun syncCookies(then: () -> Unit) {
    setCookies()
    then()
}

/** Answers whether a newer version is needed: the app config's "min_supported_version" is above this one. */
fun checkForAppUpdate(callback: (Boolean) -> Unit) {
    val minSupported = Dorderio.configRepository.getConfig()?.optInt("min_supported_version") ?: 0
    callback(BuildConfig.VERSION_CODE < minSupported)
}

/**
 * Opens the app of [packageName] on [path] (a link of the scheme all the maker's apps take), or on
 * its launcher screen for no path; without the app, its store listing. Then runs [then].
 */
fun Activity.openAppOrStore(packageName: String, path: String, then: (() -> Unit)? = null) =
    openPackage(packageName, path, 0, then)

/** Opens [app] on [path] as openAppOrStore does, in a task of its own when [newTask]. */
fun Activity.openInApp(app: App, path: String, newTask: Boolean = true, then: (() -> Unit)? = null) =
    openPackage(app.packageName, path, if (newTask) Intent.FLAG_ACTIVITY_NEW_TASK else 0, then)

private fun Activity.openPackage(packageName: String, path: String, flags: Int, then: (() -> Unit)?) {
    val launch = packageManager.getLaunchIntentForPackage(packageName)
    val intent = when {
        launch == null -> Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        path.isEmpty() -> launch
        else -> Intent(Intent.ACTION_VIEW, Uri.parse("${getString(R.string.app_scheme_any_app)}://$path")).setPackage(packageName)
    }.addFlags(flags)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")).addFlags(flags))
    }
    then?.invoke()
}

/**
 * Opens the sign-in screen; once signed in, the app goes on to [url] (a link of the app) when
 * one is given. [then] runs once it is started.
 */
fun Activity.signIn(url: String?, then: (() -> Unit)? = null) {
    val intent = createIntent(this, "com.dorderio.app.LandingActivity")
        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    if (url != null) intent.data = Uri.parse(url)
    startActivity(intent)
    then?.invoke()
}

/**
 * Opens the sign-in screen with [extras] for the step that asked ([requestCode]); [onFail] runs when
 * there is no screen to open it from, [onCancel] when the sign-in screen returns with the user still
 * signed out.
 */
fun android.content.Context.signIn(requestCode: Long, vararg extras: Pair<String, Any?>, onFail: () -> Unit = {}, onCancel: () -> Boolean = { false }) {
    val activity = com.dorderio.core.base.findActivity(this) ?: return onFail()
    val intent = createIntent(activity, "com.dorderio.app.LandingActivity").putExtras(androidx.core.os.bundleOf(*extras))
        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    (activity as? com.dorderio.core.activity.ToolbarActivity)?.startActivityWithCallback(intent) { if (!isSignedIn) onCancel() }
        ?: activity.startActivity(intent)
}

/**
 * Asks the user to sign in, telling why ([message]): signing in runs [onSignedIn] on the first
 * screen after it; cancelling runs [onCancel].
 */
fun Activity.promptSignIn(@StringRes message: Int, onCancel: () -> Unit = {}, onSignedIn: (Activity.() -> Unit)? = null) {
    alertCompat(message) {
        positiveButton(R.string.sign_in) {
            if (onSignedIn != null) Dorderio.doOnLogin = { it.onSignedIn() }
            signIn(null)
        }
        negativeButton(android.R.string.cancel) { onCancel() }
        onCancelled { onCancel() }
    }.showSafely()
}

/** Credit can be bought: this app sells credits and the user's plan doesn't make them unlimited. */
fun canBuyCredit(): Boolean = supportsCredits() && !hasUnlimitedCredits()
