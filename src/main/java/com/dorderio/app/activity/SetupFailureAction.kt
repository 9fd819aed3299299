/*
 * When invoked, hides the activity's progress indicator first and then calls startIab on it.
 */
package com.dorderio.app.activity

internal class SetupFailureAction(private val activity: ScrollableUpgradeOfferActivity) : () -> Unit {
  override fun invoke() {
    ScrollableUpgradeOfferActivity.hideProgress(activity)

    activity.startIab()
  }
}
