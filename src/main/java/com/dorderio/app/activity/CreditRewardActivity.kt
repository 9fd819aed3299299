package com.dorderio.app.activity

import android.os.Bundle
import androidx.core.os.bundleOf
import com.dorderio.app.fragments.tour.CreditReward
import com.dorderio.app.utilities.availableCredit
import com.dorderio.core.activity.ToolbarActivity

/**
 * Shows the credit reward after a credit pack bought in the store reached the account; like the
 * rewarded-video screen, the dialog reads the stored total.
 */
class CreditRewardActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            showDialog(CreditReward().apply { arguments = bundleOf("item" to availableCredit()) })
    }
}
