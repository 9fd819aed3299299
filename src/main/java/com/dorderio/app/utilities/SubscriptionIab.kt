package com.dorderio.app.utilities

/**
 * A screen that sells a subscription: the user's premium plan, or the business plan of a company
 * workspace. What is owned comes only from the server's validated state (Plans.kt), never from
 * the screen itself.
 */
interface SubscriptionIab : Iab {
    /** Sells the business plan rather than premium. */
    val businessFlow: Boolean

    fun isPremium(): Boolean = com.dorderio.app.utilities.isPremium()

    /** What this screen sells is already active for the user. */
    fun isUnlocked(): Boolean =
        if (businessFlow) isCompanyFlow && getActiveCompany()?.let { it.hasPro && !it.expired } == true
        else isPremium()
}
