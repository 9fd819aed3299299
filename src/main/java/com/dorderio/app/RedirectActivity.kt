/*
 * Turns an incoming link, or a redirect target index, into a screen of the app and then closes
 * itself. onCreate either opens a RedirectTarget at once, or shows progress, syncs cookies and
 * hands the link to DeepLinkHandler, which comes back through redirectWithDefaults or
 * redirectFromLambda. redirect sorts links by scheme and by path patterns, and redirectGeneric
 * handles whatever is left. Both test their cases in a fixed order, so an earlier substring match
 * always wins over a later one. Unmatched or failing links go to forceUpdateOrOpenElsewhere, which
 * checks for an app update before offering to open the link elsewhere. Most paths finish the
 * activity directly, in a completion callback, or when a dialog is dismissed; finishOnDismiss
 * flags let a dialog button keep it alive.
 */
package com.dorderio.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.canCreateDesigns
import com.dorderio.app.utilities.canInvite
import com.dorderio.app.utilities.checkForAppUpdate
import com.dorderio.app.utilities.currentUserId
import com.dorderio.app.utilities.hasFullEditor
import com.dorderio.app.utilities.hasGuestSession
import com.dorderio.app.utilities.hasUnlimitedCredits
import com.dorderio.app.utilities.hidesCreateTab
import com.dorderio.app.utilities.isLimitedMode
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.hasSubscription
import com.dorderio.app.utilities.isWattpadApp
import com.dorderio.app.utilities.openAppOrStore

import com.dorderio.app.utilities.openInApp
import com.dorderio.app.utilities.promptSignIn
import com.dorderio.app.utilities.redirectArgs
import com.dorderio.app.utilities.signIn
import com.dorderio.app.utilities.supportsBusinessFlow
import com.dorderio.app.utilities.supportsCredits
import com.dorderio.app.utilities.syncCookies
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.resString
import com.dorderio.core.base.putStr
import com.dorderio.core.util.ActivityMixin
import com.dorderio.core.util.alertDialog
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.log
import com.dorderio.core.util.logThrowable
import com.dorderio.app.utilities.CrashReporter
import com.dorderio.core.util.lowercaseName
import com.dorderio.core.util.prepareForStart
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.textAlertDialog
import com.dorderio.core.util.toEnumName
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toUrl
import com.dorderio.pdf.R
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Headless redirect screen: it shows only progress and dialogs, and each branch ends in finish(),
 * a hand-off to another activity or app, or a dialog whose dismissal finishes it.
 */
class RedirectActivity : ToolbarActivity(), ActivityMixin {

    override val layoutId: Int
        get() = R.layout.activity_container_no_toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A redirectTargetIndex above -1 selects a RedirectTarget by ordinal; -1 or lower means
        // there is no direct target, so the link in the intent is resolved instead.
        val target = if (redirectTargetIndex > -1) RedirectTarget.values()[redirectTargetIndex] else null
        if (target != null) {
            // The target gets the argument, the "argAction" extra and the intent's pass-through
            // args, and the activity finishes straight away instead of waiting for the target to
            // open.
            target.open(this, redirectTargetArgument, intent.getStringExtra("argAction"), passThroughArgs = intent.redirectArgs())
            finish()
        } else {
            // The progress dialog stays up while the link is resolved; forceUpdateOrOpenElsewhere
            // and redirectToEditor later tie finish() to its dismissal.
            showProgress(R.string.loading)
            // Cookies are synced before the link is resolved; DeepLinkHandler then signs in or
            // redirects.
            syncCookies { DeepLinkHandler.handleDeepLink(this, null) }
        }
    }

    /**
     * The defaults read the launching intent, so intent.data and intent.dataString must be
     * non-null whenever a caller leaves them out.
     */
    private fun redirect(uri: Uri = intent.data!!, url: String = intent.dataString!!, scheme: String? = intent.scheme) {
        when {
            // App-scheme links may name an account, and they open only when that account is the
            // one signed in.
            scheme == resString(R.string.app_scheme) || scheme == resString(R.string.app_scheme_pdf_or_micro_app) || scheme == resString(R.string.app_scheme_any_app) -> {
                val error = try {
                    val compareHost = uri.host
                    // The user id comes from the user_id query parameter or, for host "app", from
                    // the first path segment: path "/abc123/design" gives "abc123". The ""
                    // fallback in substringBefore makes a path like "/abc123" give "", which
                    // counts as no user.
                    val uid = uri.getQueryParameter("user_id")
                        ?: if (compareHost == "app") uri.path?.replaceFirst("/", "")?.substringBefore('/', "") else null
                    // Cleared when the sign-in (log-out) is chosen, so the dismissal that follows
                    // does not finish the activity before it completes.
                    val finishOnDismiss = Ref.BooleanRef().apply { element = true }
                    // An empty uid, or one equal to currentUserId, follows the link as an ordinary
                    // one.
                    if (uid.isNullOrEmpty() || uid == currentUserId) {
                        redirectGeneric(url, uri)
                    } else {
                        // The link belongs to another account, so ask the user to sign in with that one
                        if (isAlive()) {
                            // If showSafely returns null, the dialog never appeared and the elvis
                            // finishes the activity at once; otherwise dismissal finishes it
                            // unless the sign-in path cleared finishOnDismiss.
                            textAlertDialog(formattedString(R.string.please_sign_in_to_s_with_the_same_account,
                                resString(R.string.app_name_full))) {
                                SignInDialogConfigurator(finishOnDismiss, this@RedirectActivity, url).configureSignInDialog(this)
                            }.showSafely()?.setOnDismissListener {
                                if (finishOnDismiss.element) {
                                    finish()
                                }
                            } ?: finish()
                        } else finish()
                    }
                    // A null result marks success; any caught throwable becomes the result and
                    // triggers the fallback below.
                    null
                } catch (e: Throwable) {
                    // Coroutine cancellation is rethrown so it keeps propagating instead of being
                    // treated as a bad link.
                    if (e is CancellationException) throw e
                    logThrowable(Log.ERROR, e)
                    e
                }
                if (error != null) forceUpdateOrOpenElsewhere(url)
            }
            // Users who can create designs, or who have the full editor, open the print creator
            // here; everyone else is sent to the App.DORDERIO app with the target's lowercase
            // name, and the activity finishes afterwards.
            url.contains("/create/print") -> {
                if (canCreateDesigns() || hasFullEditor()) {
                    RedirectTarget.CREATE_PRINT.open(this) { finish() }
                } else {
                    openInApp(App.DORDERIO, RedirectTarget.CREATE_PRINT.lowercaseName(), false) { finish() }
                }
            }
            // The social and web creator links share one target and follow the same rule as print.
            url.contains("/create/social") || url.contains("/create/web") -> {
                if (canCreateDesigns() || hasFullEditor()) {
                    RedirectTarget.CREATE_SOCIAL.open(this) { finish() }
                } else {
                    openInApp(App.DORDERIO, RedirectTarget.CREATE_SOCIAL.lowercaseName(), false) { finish() }
                }
            }
            url.contains("/create/brand-assets") -> {
                // Brand assets open as a tab only when that bottom tab is available; otherwise the
                // user is offered to open the link elsewhere.
                if (BottomTab.BRAND_ASSETS.isAvailable()) {
                    RedirectTarget.TAB.open(this, "BRAND_ASSETS") { finish() }
                } else {
                    showOpenElsewhere(url)
                }
            }
            url.contains("/create/marketplace") -> {
                // Users who are not premium always get the IMAGES tab; premium users get it only
                // when the tab is available.
                if (!isPremium() || BottomTab.IMAGES.isAvailable()) {
                    RedirectTarget.TAB.open(this, "IMAGES") { finish() }
                } else {
                    showOpenElsewhere(url)
                }
            }
            url.contains("/pricing/?upgrade") -> {
                val reason = uri.getQueryParameter("reason") ?: "unspecified"
                // Premium users finish without an offer, and so do subscribers unless the reason
                // mentions Retention; for example, a subscriber with reason "RetentionSpring"
                // still sees the offer.
                if (isPremium() || (hasSubscription() && !reason.contains("Retention"))) {
                    finish()
                } else {
                    val flow = uri.getQueryParameter("flow")
                    // A flow containing "discount" goes through redirectToUpgrade, which picks the
                    // offer screen and billing frequency from the flow.
                    if (flow != null && flow.contains("discount")) {
                        redirectToUpgrade(uri, "Discount campaign $reason")
                    } else {
                        RedirectTarget.UPGRADE.open(this, "Campaign $reason", flow) { finish() }
                    }
                }
            }
            // This case comes before the plain "/" case, so the root path reaches the default tab
            // only for signed-in users; signed-out users are sent to sign in.
            url.contains("/?post_load=login") || url.contains("/?post_load=register") || (uri.path == "/" && !isSignedIn) -> {
                if (isSignedIn) {
                    // Signed-in users get AppReopenActivity with ACTIVITIES_ABOUT_TO_CLOSE set to
                    // 1, and this activity finishes once that launch completes.
                    launchActivity(createIntent(this, "com.dorderio.app.activity.AppReopenActivity", "ACTIVITIES_ABOUT_TO_CLOSE" to 1)) { finish() }
                } else {
                    signIn(null, { finish() })
                }
            }
            uri.path == "/" -> {
                RedirectTarget.TAB.open(this, BottomTab.defaultTab().name) { finish() }
            }
            url.contains("create/") && url.contains("format/") -> {
                // The first regex cuts everything up to the last "format/" after "create/", and
                // the second cuts from the next "/" or "?":
                // ".../create/poster/format/flyer-a4/?template_id=7" gives "flyer-a4".
                val model = url.replace(Regex(".+create/.+?format/"), "")
                    .replace(Regex("(/|/?\\?).*"), "")
                // An empty model string cannot name a format, so the user is offered to open the
                // link elsewhere instead.
                if (model.isEmpty() || model.contains('/')) {
                    showOpenElsewhere(url)
                } else {
                    RedirectTarget.FORMAT.open(this, model, uri.getQueryParameter("template_id")) { finish() }
                }
            }
            url.contains("create/campaign/") -> {
                // The same cutting applies after "create/campaign/":
                // ".../create/campaign/summer_sale?x=1" gives "summer_sale", which is opened as a
                // format.
                val model = url.replace(Regex(".+create/campaign/"), "")
                    .replace(Regex("(/|/?\\?).*"), "")
                if (model.isEmpty() || model.contains('/')) {
                    showOpenElsewhere(url)
                } else {
                    RedirectTarget.FORMAT.open(this, model, uri.getQueryParameter("template_id")) { finish() }
                }
            }
            url.contains("create/?customise") -> {
                // The customise query value passes through toUrl before it is used as the
                // customization address; campaign becomes the reason.
                redirectToCompanyCustomization(url, uri.getQueryParameter("customise")?.toUrl(), uri.getQueryParameter("campaign"))
            }
            else -> {
                redirectGeneric(url, uri)
            }
        }
    }

    /** Follows [deepLink], the launching intent's link, as the intent gives its address and scheme. */
    fun redirectWithDefaults(deepLink: Uri) = redirect(deepLink)

    /** Follows [deepLink] (address [url], [scheme]) once its credentials were read. */
    fun redirectFromLambda(deepLink: Uri, url: String, scheme: String?) = redirect(deepLink, url, scheme)

    private fun redirectGeneric(url: String, uri: Uri) {
        // error is the URL cut at the first "=" and then at the first "&", so ".../?ads=1&x=2"
        // becomes ".../?ads" for the endsWith checks below.
        val error = url
            .substringBefore('=')
            .substringBefore('&')

        // Editor paths are checked first, so an /editor/ link never reaches the substring rules
        // after it.
        if (uri.path?.startsWith("/editor/") == true) {
            redirectToEditor(uri)
        } else if (url.contains("/${RedirectTarget.INCENTIVE.lowercaseName()}/")) {
            // Turns the last path segment into an Incentive name. An unknown name falls back to
            // the update check.
            val instance = Incentive.values().firstOrNull { it.name == url.replaceBeforeLast('/', "").substring(1).toEnumName() }?.name
            // If no Incentive matches, the update check runs; otherwise the matched constant's
            // name is passed on.
            if (instance == null) forceUpdateOrOpenElsewhere(url)
            else RedirectTarget.INCENTIVE.open(this, instance) { finish() }
        } else if (url.contains("/${RedirectTarget.UPGRADE.lowercaseName()}/") && uri.getQueryParameter("flow")?.contains("discount") == true) {
            // The last path segment, with underscores read as spaces, names the campaign: a URL
            // ending in "/spring_sale" gives "spring sale".
            val instance = url.replaceBeforeLast('/', "").substring(1).replace('_', ' ')
            redirectToUpgrade(uri, "Email discount campaign $instance")
        } else if (url.contains("/${RedirectTarget.UPGRADE.lowercaseName()}/") && (uri.getQueryParameter("flow") == "business")) {
            val industry = uri.getQueryParameter("industry")
            // For the business flow, the last segment is cut at "?" and used as the reason next to
            // the industry parameter.
            val instance = url.replaceBeforeLast('/', "").substring(1).substringBefore('?').replace('_', ' ')
            redirectToCompanyCustomization(url, industry, instance)
        } else if (url.contains("/${RedirectTarget.UPGRADE.lowercaseName()}/")) {
            // This uses the same gate as the pricing link, but here the Retention test looks at
            // the whole URL instead of a reason parameter.
            if (isPremium() || (hasSubscription() && !url.contains("Retention"))) {
                finish()
            } else {
                val instance = url.replaceBeforeLast('/', "").substring(1).substringBefore('?').replace('_', ' ')
                RedirectTarget.UPGRADE.open(this, "Email campaign $instance", uri.getQueryParameter("flow")) { finish() }
            }
        } else if (url.contains("/${RedirectTarget.UPGRADE.lowercaseName()}")) {
            // Upgrade links without a trailing segment take the reason from the query instead, and
            // "unspecified" is used when there is none.
            if ((uri.getQueryParameter("flow") == "business")) {
                val industry = uri.getQueryParameter("industry")
                val reason = uri.getQueryParameter("reason")
                redirectToCompanyCustomization(url, industry, reason)
            } else if (isPremium() || (hasSubscription() && uri.getQueryParameter("reason")?.contains("Retention") != true)) {
                finish()
            } else {
                val reason = uri.getQueryParameter("reason")
                RedirectTarget.UPGRADE.open(this, "Email campaign ${reason ?: "unspecified"}", uri.getQueryParameter("flow")) { finish() }
            }
        } else if (url.contains("/credits/") && uri.getQueryParameter("flow")?.contains("discount") == true && supportsCredits()) {
            // Users with unlimited credits have nothing to buy, so the activity finishes and the
            // branch stops there.
            if (hasUnlimitedCredits()) { finish(); return }
            val instance = url.replaceBeforeLast('/', "").substring(1).replace('_', ' ')
            // The credit offer carries a LimitedOffer of type "credits", serialized to JSON, plus
            // the campaign name taken from the last path segment.
            startOnTopOfMainOrEditorActivity(createIntent(this, "com.dorderio.app.activity.CreditOfferActivity", "FROM_REDIRECT" to true, "argReason" to "Email discount campaign $instance",
                "OFFER" to LimitedOffer("credits", "", 0L).toJsonString()))
        } else if (url.contains("/credits/") && supportsCredits()) {
            if (hasUnlimitedCredits()) { finish(); return }
            if (hasUnlimitedCredits()) return

            val instance = url.replaceBeforeLast('/', "").substring(1).replace('_', ' ')
            startOnTopOfMainOrEditorActivity(createIntent(this, "com.dorderio.app.activity.CreditPacksActivity", "argReason" to "Email campaign $instance"))
        } else if (url.contains("/credits") && supportsCredits()) {
            if (hasUnlimitedCredits()) { finish(); return }
            val reason = uri.getQueryParameter("reason") ?: "unspecified"
            startOnTopOfMainOrEditorActivity(createIntent(this, "com.dorderio.app.activity.CreditPacksActivity", "argReason" to "Email campaign $reason"))
        } else if (url.contains("/${RedirectTarget.DOWNGRADE.lowercaseName()}")) {
            RedirectTarget.DOWNGRADE.open(this) { finish() }
        } else if (url.contains("/${RedirectTarget.CREATE_PRINT.lowercaseName()}")) {
            RedirectTarget.CREATE_PRINT.open(this) { finish() }
        } else if (url.contains("/${RedirectTarget.CREATE_SOCIAL.lowercaseName()}") || url.contains("/create_web")) {
            RedirectTarget.CREATE_SOCIAL.open(this) { finish() }
        } else if (url.contains("/${RedirectTarget.TAB.lowercaseName()}/")) {
            // The tab name is the text after the last slash, as it stands.
            RedirectTarget.TAB.open(this, url.replaceBeforeLast('/', "").substring(1)) { finish() }
        } else if (url.contains("?${RedirectTarget.TAB.lowercaseName()}=")) {
            RedirectTarget.TAB.open(this, uri.getQueryParameter("tab")) { finish() }
        } else if (url.contains("/wattpad/create")) {
            if (isWattpadApp()) {
                // Inside the Wattpad app, a /create? link stores its query string under
                // prefsKeyWattpadParams before the CREATE tab opens.
                if (url.contains("/create?")) {
                    Analytics.track("Wattpad create")
                    userPrefs.putStr("prefsKeyWattpadParams", url.substringAfter('?'))
                }
                RedirectTarget.TAB.open(this, "CREATE") { finish() }
            } else {
                // Outside that app, the Watt package opens on "wattpad/create", or the store
                // opens, and the activity finishes afterwards.
                openAppOrStore(App.WATT.packageName, "wattpad/create") { finish() }
            }
        } else if (url.contains("/new_format") || url.contains("/${RedirectTarget.FORMAT.lowercaseName()}")) {
            RedirectTarget.FORMAT.open(this, uri.getQueryParameter("format_id"), uri.getQueryParameter("template_id")) { finish() }
        } else if (url.contains("/${RedirectTarget.ADD_VIDEO.lowercaseName()}")) {
            // The argument is "company:type" built from the two query parameters; a missing
            // parameter shows up as the text "null".
            RedirectTarget.ADD_VIDEO.open(this, "${uri.getQueryParameter("company")}:${uri.getQueryParameter("type")}") { finish() }
        } else if (url.contains("/team_up") || error.endsWith("?team_up")) {
            if (isSignedIn) {
                // Signed-in users without the right to invite are not sent to the team screen.
                if (canInvite()) {
                    startOnTopOfMainOrEditorActivity(createIntent(this, "com.dorderio.app.activity.main.TeamActivity"))
                }
            } else {
                promptSignIn(R.string.you_will_be_taken_to_the_right_screen_after_you_sign_in, { finish() }, {})
            }
        } else if (url.contains("/ads") || error.endsWith("?ads")) {
            startOnTopOfMainOrEditorActivity(createIntent(this, "com.dorderio.app.activity.MoreAppsActivity"))
        } else if (url.contains("/remove_background") || url.contains("/background-remover") || error.endsWith("?remove_background")) {
            RedirectTarget.REMOVE_BACKGROUND.open(this) { finish() }
        } else if (url.contains("/collection/")) {
            // The text after "/collection/" is passed through toUrl and opened as a template
            // collection; a bare "/collection" uses the type parameter instead.
            val instance = url.substringAfter("/collection/").toUrl()
            RedirectTarget.TEMPLATE_COLLECTION.open(this, instance) { finish() }
        } else if (url.contains("/collection")) {
            val instance = uri.getQueryParameter("type")
            RedirectTarget.TEMPLATE_COLLECTION.open(this, instance) { finish() }
        } else if (error.endsWith("?collection")) {
            val instance = uri.getQueryParameter("collection")
            RedirectTarget.TEMPLATE_COLLECTION.open(this, instance) { finish() }
        } else if (error.endsWith("?import_pdf")) {
            RedirectTarget.TAB.open(this, "IMPORT_PDF") { finish() }
        } else if (error.endsWith("?convert")) {
            RedirectTarget.TAB.open(this, "CONVERT") { finish() }
        } else if (url.contains("/create/designs")) {
            RedirectTarget.TAB.open(this, DrawerItem.designsItem().name) { finish() }
        } else if (url.contains("/create/templates")) {
            // "/create/designs" and "/create/templates" are tested before the general "/create/".
            // Templates go to MORE in limited mode or when the create tab is hidden.
            RedirectTarget.TAB.open(this, (if (isLimitedMode() || hidesCreateTab()) BottomTab.MORE else BottomTab.CREATE).name) { finish() }
        } else if (url.contains("/create/")) {
            RedirectTarget.TAB.open(this, (if (hidesCreateTab()) BottomTab.MORE else BottomTab.CREATE).name) { finish() }
        } else if (url.contains("/settings")) {
            launchActivity(intentFor<SettingsActivity>()) { finish() }
        } else {
            // Links that no rule matches get the update check, and then the offer to open them
            // elsewhere.
            forceUpdateOrOpenElsewhere(url)
        }
    }

    private fun redirectToCompanyCustomization(url: String, industry: String?, reason: String?) {
        // Business customization opens in MainActivity only when the business flow is supported
        // and the app is not in limited mode.
        if (supportsBusinessFlow() && !isLimitedMode()) {
            lifecycleScope.launchSafely {
                startOnTopOfMainOrEditorActivity(
                    intentFor<MainActivity>("argCustomizationUrl" to url, "industry" to industry, "argReason" to reason)
                )
            }
        } else {
            // Otherwise the path is built from the arguments: reason "spring sale" and industry
            // "retail" give the upgrade name followed by "?flow=business&reason=spring
            // sale&industry=retail".
            openInApp(App.DORDERIO,
                "${RedirectTarget.UPGRADE.lowercaseName()}?flow=business${reason?.let { "&reason=$it" } ?: ""}${industry?.let { "&industry=$it" } ?: ""}",
                false) { finish() }
        }
    }

    private fun redirectToEditor(uri: Uri) {
        // Without an id parameter the link cannot name a design, so the user is offered to open it
        // elsewhere.
        uri.getQueryParameter("id")?.let { designId ->
            if (isReady()) {
                // Dismissing the progress dialog finishes the activity, so it closes once
                // openEditor's work takes the dialog down.
                progressDialog?.setOnDismissListener { finish() }

                lifecycleScope.launch {
                    openEditor(designId, uri)
                }
            } else {
                // When isReady() is false, the activity finishes without opening the editor.
                finish()
            }
        } ?: showOpenElsewhere(uri.toString())
    }

    // Opens the matching upgrade offer screen, or finishes when no upgrade should be offered
    private fun redirectToUpgrade(uri: Uri, reason: String) {
        // These are the same premium and subscription gates as in redirect, applied to the reason
        // text built by the caller.
        if (isPremium() || (hasSubscription() && !reason.contains("Retention"))) {
            finish()
            return
        }

        // PRO_PLUS_FLOW is true only when the flow parameter contains "pro_plus".
        val flow = uri.getQueryParameter("flow")?.contains("pro_plus") == true
        val offerName: String =
            if ((supportsBusinessFlow() || hasFullEditor()) && uri.getQueryParameter("flow")?.contains("scrollable") == true) "upgradeScrollable"
            else "upgrade"

        // Frequency is "monthly" only when the flow contains it; any other flow, or none, gives
        // "annual". Flow "discount_monthly" gives "monthly".
        val frequency = uri.getQueryParameter("flow")?.run {
            if (contains("monthly")) "monthly" else "annual"
        } ?: "annual"
        val o = LimitedOffer(offerName, frequency, 0L)

        // The offer's type picks the activity, and both screens get the same extras with the offer
        // as JSON.
        when (o.type) {
            "upgradeScrollable" -> {
                startOnTopOfMainOrEditorActivity(createIntent(this, "com.dorderio.app.activity.ScrollableUpgradeOfferActivity", "FROM_REDIRECT" to true, "argReason" to reason,
                    "PRO_PLUS_FLOW" to flow, "OFFER" to o.toJsonString()))
            }
            "upgrade" -> {
                startOnTopOfMainOrEditorActivity(createIntent(this, "com.dorderio.app.activity.UpgradeOfferActivity", "FROM_REDIRECT" to true, "argReason" to reason,
                    "PRO_PLUS_FLOW" to flow, "OFFER" to o.toJsonString()))
            }
        }
    }

    fun showOpenElsewhere(url: String) {
        // The flag is shared with OpenElsewhereDialogBuilder, which can clear it so that
        // dismissing the dialog does not finish the activity.
        val finishOnDismiss = Ref.BooleanRef().apply { element = true }
        if (isAlive()) {
            // If the dialog cannot be shown, or the activity is no longer alive, the activity
            // finishes at once.
            alertDialog(R.string.could_not_load_url, R.string.error) {
                OpenElsewhereDialogBuilder(finishOnDismiss, this@RedirectActivity, url).buildOpenElsewhereDialog(this)
            }.showSafely()?.setOnDismissListener {
                if (finishOnDismiss.element) finish()
            } ?: finish()
        } else finish()
    }

    private fun forceUpdateOrOpenElsewhere(url: String) {
        // While the update check runs, dismissing the progress dialog finishes the activity; the
        // callback removes that listener so later dismissals of the dialog do not.
        progressDialog?.setOnDismissListener { finish() }
        checkForAppUpdate { updateAvailable ->
            progressDialog?.setOnDismissListener(null)
            // The lambdas below capture this local. Pressing OK clears it, so the dismissal that
            // follows does not finish before openAppOrStore, which finishes in its own callback.
            var finishOnDismiss = true
            if (!updateAvailable) {
                showOpenElsewhere(url)
            } else if (isAlive()) {
                alertDialog(R.string.please_update_to_continue_with_this_action,
                    R.string.you_are_not_using_the_latest_version_of_the_app) {
                    positiveButton(android.R.string.ok) {
                        finishOnDismiss = false
                        openAppOrStore(App.DORDERIO.packageName, "") { finish() }
                    }
                }.showSafely()?.setOnDismissListener {
                    if (finishOnDismiss) {
                        finish()
                    }
                } ?: showOpenElsewhere(url)
            } else finish()
        }
    }

    private fun startOnTopOfMainOrEditorActivity(intent: Intent) {
        // The handled flag is reset before cmdEditorCloseAndGo is posted with the target intent as
        // its payload.
        Dorderio.setEventHandled(false)
        Event("cmdEditorCloseAndGo", intent).post()

        // When the app already has running activities, this activity just finishes and the posted
        // event carries the intent on.
        if (Dorderio.hasRunningActivities()) {
            finish()
        } else {
            // Otherwise a base screen starts first: MainActivity for signed-in or guest sessions,
            // LandingActivity for the rest.
            val changeActivity = if (isSignedIn || hasGuestSession()) {
                intentFor<MainActivity>()
            } else {
                intentFor<LandingActivity>()
            }
            launchActivity(changeActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NO_ANIMATION)) {
                // The target starts only after the base screen's launch completes, so it sits on
                // top of that screen; the activity finishes after that.
                launchActivity(intent.prepareForStart()) { finish() }
            }
        }
    }
}

/** Logs [message] and keeps it as a breadcrumb of the crash reports. */
fun appendAndLog(message: String) {
    log(message)
    CrashReporter.log(message)
}
