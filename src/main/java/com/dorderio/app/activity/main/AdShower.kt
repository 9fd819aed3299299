/*
 * Shows an ad from the editor activity only when no ad is already showing and the user is not
 * premium.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.AdPlacement


class AdShower(val activity: EdgelessEditorActivity) : () -> Unit {
    override fun invoke() = showAdIfAllowed()
    fun showAdIfAllowed() {
        if (!activity.isAdShowing() && !activity.isPremium())
            // An argForceAd intent extra switches to a forced ad at the unlock-template placement;
            // otherwise the editor-loading placement is used.
            if (activity.intent.getBooleanExtra("argForceAd", false)) {
                AppHelpers.showAd(activity, AdPlacement.UNLOCK_TEMPLATE, true)
            } else {
                AppHelpers.showAdWhen(activity, AdPlacement.EDITOR_LOADING) {
                    // The lambda repeats the outer check so showAdWhen can test the state again
                    // later.
                    !this@AdShower.activity.isAdShowing() && !this@AdShower.activity.isPremium()
                }
            }
    }
}
