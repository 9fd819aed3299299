/*
 * Reacts to app session and screen events: at session start it logs the session, checks for a Play
 * Store account hold, refreshes company data and may show a limited offer or a permission check.
 * At session end it stops the session and posts an ActivityEvent that returns to onEvent, where it
 * can open the limited offer. Account-hold state lives in user preferences, and a product whose
 * hold dialog is still pending is retried on each session start and screen change until a check
 * succeeds. Billing checks share one BillingHelper per run, and a one-slot counter array decides
 * when that helper disconnects.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.LandingActivity
import com.dorderio.app.SignIn
import com.dorderio.app.activity.DowngradeActivity
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.model.ActivityEvent
import com.dorderio.app.model.Cache
import com.dorderio.app.model.ErrorInfo
import com.dorderio.app.model.Event
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.Repository
import com.dorderio.app.network.logSession
import com.dorderio.app.network.refresh
import com.dorderio.app.sendEvent
import com.dorderio.app.utilities.test.feedback
import com.dorderio.core.base.Config
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getFormattedString
import com.dorderio.core.base.getInt
import com.dorderio.core.base.getLong
import com.dorderio.core.base.getString
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.limitedOfferDelay
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.putString
import com.dorderio.core.base.putStringSet
import com.dorderio.core.base.remove
import com.dorderio.core.util.CoreEvent
import com.dorderio.core.util.SessionExemptActivity
import com.dorderio.core.util.activityScope
import com.dorderio.core.util.addContactButton
import com.dorderio.core.util.createDialogWithText
import com.dorderio.core.util.jsonArrayContains
import com.dorderio.core.util.launchInScope
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.util.report
import com.dorderio.pdf.R
import de.greenrobot.event.EventBus
import di.AppDispatchers
import javax.inject.Named
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Receives session, screen and bus events as the Config.ScreenTracker, and holds no state of its
 * own beyond the injected repository, scope and dispatchers.
 */
@Singleton
class SessionListener(
    private val repository: Repository,
    @Named("ApplicationScope") private val applicationScope: CoroutineScope,
    @Named("Dispatchers") private val dispatchers: AppDispatchers
) : Config.ScreenTracker {
    /**
     * Kept in user preferences. It reads as null whenever the user is not signed in, even if a
     * value is stored, and assigning null removes the key rather than storing an empty value.
     */
    private var pendingAccountHoldDialogProduct: String?
        get() {
            return if (isSignedIn) userPreferences.getString("prefsKeyPendingAccountHoldProduct", null) else null
        }
        set(value) {
            if (value != null)
                userPreferences.putString("prefsKeyPendingAccountHoldProduct", value)
            else
                userPreferences.remove("prefsKeyPendingAccountHoldProduct")
        }

    override fun onEvent(event: CoreEvent, activity: Activity) {
        // Matches the event posted by onSessionEnd. The offer is shown only on the activity whose
        // hash was recorded as last, never on an EditorActivity, and only while the repeat
        // preference is 0; in that case the when below is skipped.
        if (event is ActivityEvent && event.toBackground && event.lastActivityHashCode == activity.hashCode() && activity !is EditorActivity
            && userPreferences.getInt("prefsKeyLimitedOfferRepeat") == 0
        ) {
            activity.showLimitedOffer()
            return
        }
        when {
            // A LimitedOffer event is acted on only when limitedOfferDelay is positive; with a
            // delay of 0 the event is ignored here.
            event is LimitedOffer && limitedOfferDelay > 0 ->
                activity.showLimitedOffer(event, allowDelayedExpiry = true)
            event is ErrorInfo -> {
                val toolbarActivity = activity.toolbarActivity()
                if (toolbarActivity != null && toolbarActivity.isForeground) {
                    // The key carries the event id, so each server status message is shown at most
                    // once per user, while a new id shows again.
                    val prefsKeyShownServerStatusMessage = "prefsKeyShownServerStatusMessageFor_${event.id}"
                    if (!userPreferences.getBoolean(prefsKeyShownServerStatusMessage)) {
                        val title = getString(R.string.attention)
                        val message = event.message ?: (getString(R.string.our_servers_are_experiencing_difficulties_at_the_moment) + "\n" + getFormattedString(
                            R.string.please_try_again_later_or_contact_support_at_s, getString(R.string.support_at_app_com)))

                        activity.createDialogWithText(message, title) {
                            configureAlert(event, activity)
                        }?.addContactButton(testKey = feedback.button.contact.key)?.let {
                            // The shown flag is written only when both the dialog and its contact
                            // button were created. If either call returns null, the message can
                            // appear again on the next ErrorInfo.
                            userPreferences.putBoolean(prefsKeyShownServerStatusMessage, true)
                        }
                    }
                }
            }
        }
    }

    override fun onSessionStart(firstActivity: Activity, fromBackground: Boolean, deferred: Boolean) {
        FirestarterK.initialize()

        Session.start(firstActivity.applicationContext)

        if (fromBackground)
            Analytics.onResume()

        // On a LandingActivity the session is logged only for a user who is neither signed in nor
        // in guest mode; every other first activity always logs it.
        if (firstActivity !is LandingActivity || !isSignedIn && !isGuestMode) {
            applicationScope.launch(dispatchers.main) {
                repository.logSession("session resume")
            }
        }

        // Everything below needs a signed-in or guest user.
        if (!isSignedIn && !isGuestMode)
            return

        val accountHoldProduct = pendingAccountHoldDialogProduct
        // Outside the company flow the check always applies. Inside it, the check needs known
        // subscription order ids and a purchased product containing ".business.". It is never run
        // from downgrade, sign-in, billing or session-exempt screens.
        val checkAccountHold = (!isCompanyFlow || (subscriptionOrderIds.isNotEmpty() && purchasedProducts.any { ".business." in it })) &&
            firstActivity !is DowngradeActivity && firstActivity !is SignIn && firstActivity !is Iab && firstActivity !is SessionExemptActivity

        // A pending dialog product takes precedence over a fresh store check. It is cleared only
        // when showing it returns non-null, so a failed attempt is retried later.
        if (accountHoldProduct != null) {
            if (firstActivity.checkAccountHoldProduct(accountHoldProduct) != null)
                pendingAccountHoldDialogProduct = null
        } else if (checkAccountHold) {
            firstActivity.activityScope.launch {
                firstActivity.checkAccountHoldOnStart(skipIab = false)
            }
        }

        if (isCompanyFlow) {
            val appContext = firstActivity.applicationContext
            applicationScope.launchInScope {
                // The locked state is read before the refresh so that a workspace unlocked by it,
                // for example a trial that just ended, triggers app setup. The application context
                // is used because this outlives the activity.
                val wasLocked = isCustomizationTrial() || isWorkspaceLocked()
                repository.refresh()
                if (wasLocked && !isCustomizationTrial() && !isWorkspaceLocked())
                    appContext.startAppSetup()
            }
        }

        // A single snapshot of the sign-in state, used by the coroutine below and by the later
        // checks.
        val isSignedIn = isSignedIn

        if (!deferred) firstActivity.activityScope.launch(mainDispatcher) {
            firstActivity.sendSessionStartEvent(isSignedIn)
        }

        if (isSignedIn)
            sendEvent("cmdRegisterPushSubscription")

        LimitedOffer.clearPending()

        if (firstActivity !is LandingActivity &&
            firstActivity !is EditorActivity &&
            firstActivity !is SessionExemptActivity
        ) {
            firstActivity.showLimitedOffer()
        }

        // The permission check runs only for a non-deferred, signed-in session with no pending
        // onboarding and a scheduler.
        if (!deferred && isSignedIn) {
            if (Cache.pendingOnboarding == null && hasScheduler())
                firstActivity.checkPermissions(callback = {})
        }
    }

    override fun onScreenChanged(name: String, activity: Activity?) {
        val accountHoldProduct = pendingAccountHoldDialogProduct
        if (accountHoldProduct != null) {
            if (activity != null && activity.checkAccountHoldProduct(accountHoldProduct) != null)
                pendingAccountHoldDialogProduct = null
        } else {
            // A trigger matches either the bare screen name or "ActivityClass#screen". For
            // example, the screen "Settings" in com.x.Foo is looked up as both "Settings" and
            // "com.x.Foo#Settings"; the second form is skipped when the name equals the class
            // name.
            Dorderio.remoteConfig?.optJSONObject("pricing")?.let { pricing ->
                pricing.optJSONArray("limited_offer_triggers_android")?.let { triggers ->
                    if (triggers.jsonArrayContains(name) || (activity != null && name != activity::class.java.name && triggers.jsonArrayContains("${activity::class.java.name}#$name")))
                        activity.showLimitedOffer()
                }
            }
        }
    }

    override fun onSessionEnd(lastActivityHashCode: Int, context: Context, toBackground: Boolean) {
        Session.stop(context)

        // Push registration is cancelled on every session end, and the next session start
        // registers again for signed-in users.
        Event("cmdCancelPushRegistration").send()
        EventBus.getDefault().post(ActivityEvent(lastActivityHashCode, toBackground))// Will be received by this same class
    }

    /**
     * @return the error that was caught, or null if there was none
     * */
    internal fun checkAccountHoldFor(
        iab: BillingHelper,
        productDetails: List<SkuDetails>,
        purchases: List<Purchase>,
        subscriptions: List<Purchase>,
        accountHoldOrderIds: Set<String>,
        cancelledOrderIds: Set<String>,
        restoredPurchaseToken: String?,
        userPrefs: SharedPreferences,
        activity: Activity
    ): Throwable? {
        try {
            val isCompanyFlow = isCompanyFlow
            // Every order id this device knows of: its own orders, held, cancelled, foreign and
            // invalid ones.
            val lastKnownOrderIds = userPrefs.getStringSet("prefsKeyOrderIds") +
                accountHoldOrderIds + cancelledOrderIds + userPrefs.getStringSet("prefsKeyForeignOrderIds") +
                getDefaultPreferences().getStringSet("prefsKeyInvalidOrderIds")

            // Only a purchased order in the current flow counts. Its business status, found by a
            // ".business." product, must equal isCompanyFlow.
            val newestSubscription = purchases.firstOrNull {
                (it.purchaseToken == restoredPurchaseToken || it.orderId in accountHoldOrderIds) &&
                    Purchase.PurchaseState.PURCHASED.hasPurchaseState(it) &&
                    it.skus.any { sku -> ".business." in sku } == isCompanyFlow
            }
            val expiration = userPrefs.getLong("prefsKeySubscriptionExpiration")

            // Non-null means the hold was handled. Later branches stay non-null only when
            // DowngradeActivity is started, because a null result falls through to normal purchase
            // handling.
            val accountHoldHandled: Unit? = if (newestSubscription != null) {
                val sku = productDetails.firstOrNull { details -> newestSubscription.skus.any { sku -> sku == details.sku } }
                newestSubscription.handleAccountHold(sku, true) {
                    AccountHoldResultHandler(iab, activity, newestSubscription)(it)
                }
                Unit
            } else if (expiration in 1 until System.currentTimeMillis()) {
                lastKnownOrderIds.firstOrNull { id -> purchases.none { it.orderId == id } }?.let {
                    iab.disconnect()

                    val lastSubscriptionProduct = getDefaultPreferences().getString("prefsKeyProductFor_$it")
                    val lastBusiness = ".business." in lastSubscriptionProduct
                    if (lastBusiness == isCompanyFlow) {
                        Analytics.track("${if (lastBusiness) "Business" else "Premium"} cancelled on Play Store", mapOf("possible_account_hold" to "y"))

                        // The order moves from the cancelled set to the account-hold set, so it is
                        // treated as held on later checks.
                        userPrefs.putStringSet("prefsKeyCancelledOrderIds", cancelledOrderIds - it)
                        userPrefs.putStringSet("prefsKeyAccountHoldOrderIds", accountHoldOrderIds + it)

                        if (!userPrefs.getBoolean("prefsKeyCancelledInApp"))
                            activity.startActivity(activity.newIntentForClass<DowngradeActivity>("argFromInApp" to false))
                        else
                            null
                    } else null
                }
            } else null

            if (accountHoldHandled == null) {
                val remainingPurchases = purchases.asSequence().filter { it.shouldHandle(subscriptions, isCompanyFlow) }
                // One above the count and released right away, so the helper disconnects at once when nothing is left to handle
                val counter = arrayOf<Int?>(remainingPurchases.count() + 1)

                counter.decrementAndStop(iab)
                val handled = Ref.BooleanRef()

                // After the first decrement the value equals the number of purchases to handle.
                // For example, 3 purchases give 4, then 3; no purchases give 1, then 0, and the
                // helper is already disconnected.
                if (counter[0]!! > 0) {
                    for (purchase in remainingPurchases) {
                        // A purchase counts as a subscription if it is in the subscription list or
                        // if none of its products is a lifetime or "credits" product; only other
                        // purchases consume available credit.
                        val isSubscription = purchase in subscriptions || purchase.skus.none { sku ->
                            ".lifetime." in sku || sku.startsWith("credits.1.1".substringBefore('.'))
                        }
                        val consume = if (isSubscription) 0 else availableCredit()
                        val token = purchase.orderId

                        // The purchase whose order id matches the pending token is being handled
                        // elsewhere. Its token is cleared and its slot released so the counter can
                        // still reach zero.
                        if (token == Dorderio.pendingPurchaseToken) {
                            Dorderio.pendingPurchaseToken = null
                            counter.decrementAndStop(iab)
                            continue
                        }

                        val sku = productDetails.firstOrNull { details -> purchase.skus.any { sku -> sku == details.sku } }

                        purchase.handleAccountHold(sku, isSubscription) {
                            AccountHoldResponseHandler(purchase, isSubscription, activity, iab, handled, counter, consume)(it)
                        }
                    }
                } else if (isGuestMode && hasProPlus()) {
                    if (purchases.any { it.isAcknowledged && it.purchaseState == Purchase.PurchaseState.PURCHASED })
                        return null
                    getDefaultPreferences().remove("prefsKeyProPlus")
                }
            }

            return null
        } catch (e: Throwable) {
            // Cancellation is rethrown so coroutine cancellation propagates; any other error is
            // reported with level 6 and returned to the caller.
            if (e is CancellationException)
                throw e

            report(6, e)
            return e
        }
    }

    /**
     * Asks the store for the user's subscriptions and checks them and the remembered orders for an
     * account hold; with [skipIab] the store is not asked, only what the device remembers is checked.
     */
    private fun Activity.checkAccountHoldOnStart(skipIab: Boolean) {
        // A failed connection or product query ends with a disconnect and no inventory check.
        val iab = BillingHelper()
        if (skipIab)
            return checkInventory(iab, emptyList(), emptyList(), null, this)
        iab.connect(this) { connected ->
            if (!connected.isSuccess)
                return@connect iab.disconnect()
            iab.queryProducts(Constants.subscriptionSkus(), inApp = false, refresh = false) { error, details, purchases ->
                if (error != null) iab.disconnect()
                else checkInventory(iab, details, purchases, null, this)
            }
        }
    }

    /**
     * Passes everything to CheckInventoryAction, which runs once the subscription flavor has been
     * fetched.
     */
    private fun checkInventory(
        iab: BillingHelper,
        productDetails: List<SkuDetails>,
        purchases: List<Purchase>,
        restoredPurchaseToken: String?,
        activity: Activity
    ) {
        activity.fetchSubscriptionFlavor(callback = CheckInventoryAction(activity, purchases, productDetails, this, iab, restoredPurchaseToken))
    }

    companion object {
        /**
         * Decrements slot 0 under a lock on the array, since handlers may finish on different
         * threads. A null slot counts as 0, and the helper disconnects only at the step that
         * reaches exactly 0, so a count below 0 never disconnects again.
         */
        fun Array<Int?>.decrementAndStop(iab: BillingHelper) {
            synchronized(this) {
                this[0] = (this[0] ?: 0) - 1
                if (this[0] == 0)
                    iab.disconnect()
            }
        }

        /** [decrementAndStop], as the purchase handlers call it. */
        fun decrementPending(waiting: Array<Int?>, iab: BillingHelper) = waiting.decrementAndStop(iab)
    }
}
