package com.dorderio.app.utilities

/** When the user's subscription ends (ms), as the server's plans_expiration gave it; 0 for none. */
private const val KEY_SUBSCRIPTION_EXPIRATION = "prefsKeySubscriptionExpiration"

/**
 * A paid plan is active: the user's own subscription has not expired, or the active company
 * workspace has Pro and has not expired. Nothing else unlocks it.
 */
fun isPremium(): Boolean =
    userPrefs.getLong(KEY_SUBSCRIPTION_EXPIRATION, 0L) > System.currentTimeMillis() ||
        (isCompanyFlow && getActiveCompany()?.let { it.hasPro && !it.expired } == true)

/** The PDF tools are unlocked by this app's paid plan. */
fun isPdfUnlocked() = isPremium()

/** The user's own subscription has not expired. */
fun hasSubscription(): Boolean = userPrefs.getLong(KEY_SUBSCRIPTION_EXPIRATION, 0L) > System.currentTimeMillis()

/** The active company workspace is on its customization trial. */
fun isCustomizationTrial(): Boolean = getActiveCompany()?.isCustomizationTrial == true

/** The active company workspace is being customized for the user (on trial or in progress). */
fun isCompanyCustomizationEnabled(): Boolean = getActiveCompany()?.let { it.isCustomizationTrial || it.customizationInProgress } == true

/** The active company workspace's plan has expired: its content is locked. */
fun isWorkspaceLocked(): Boolean = getActiveCompany()?.expired == true

/**
 * The user's own Pro+ plan is active: the "pro" date of the plans' expirations (as the user
 * details fetch stored them) is still ahead.
 */
fun isProPlus(): Boolean {
    val expirations = userPrefs.getString("prefsKeySubscriptionsExpirationJson", null) ?: return false
    val date = org.json.JSONObject(expirations).optString("pro").takeIf { it.isNotEmpty() } ?: return false
    val expiration = try {
        com.dorderio.core.util.DateSerialization.dateFormat().parse(date)?.time
    } catch (e: java.text.ParseException) {
        null
    }
    return expiration != null && expiration > System.currentTimeMillis()
}

/** Pro+ for the user's own work, or working in a company workspace (which pays for its members). */
val isProPlusOrCompanyFlow: Boolean
    get() = isProPlus() || isCompanyFlow

/** The active company workspace's paid licence is in force (licensed and not expired). */
fun hasCompanySubscription(): Boolean = getActiveCompany()?.let { it.isLicensed && !it.expired } == true
