package com.dorderio.app.activity

import com.dorderio.pdf.R

/**
 * The discount offer in a scrolling page, which RedirectActivity opens for a "scrollable" campaign
 * flow: the same offer and plan as [UpgradeOfferActivity].
 */
class ScrollableUpgradeOfferActivity : UpgradeOfferActivity() {
    override val layoutId: Int get() = R.layout.activity_scrollable_upgrade_offer
}
