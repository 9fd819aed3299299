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

/** The active company workspace's plan has expired: its content is locked. */
fun isWorkspaceLocked(): Boolean = getActiveCompany()?.expired == true
