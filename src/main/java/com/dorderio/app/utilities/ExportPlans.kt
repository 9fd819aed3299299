package com.dorderio.app.utilities

/** The user's paid plan is active (their own, or their workspace's). */
val hasPremium: Boolean get() = isPremium()

/** The user's own Pro plan is active. */
val hasPro: Boolean get() = isProPlus()

/** Working in a company workspace whose business plan is paid and not expired. */
val isBusinessPlan: Boolean get() = getActiveCompany()?.let { it.hasPro && !it.expired } == true

/** Exports need no credit: the plan gives unlimited ones. */
val isUnlimited: Boolean get() = hasUnlimitedCredits()

/** Working for an organization: a company workspace is active. */
val isOrganization: Boolean get() = isBusinessAccount()

/** This build exports PDFs only: the PDF app. */
val isPdfOnly: Boolean get() = isPdfEditor

/** The swipe edition: the app id of this build is "swipe". */
val swipe: Boolean get() = APP_ID == "swipe"
