package com.dorderio.app.utilities

/**
 * In company flow, unlocked unless on a customization trial or the workspace is locked;
 * otherwise unlocked when there is a subscription.
 */
val defaultIsUnlocked = {
    if (isCompanyFlow)
        !isCustomizationTrial() && !isWorkspaceLocked()
    else
        hasSubscription()
}
