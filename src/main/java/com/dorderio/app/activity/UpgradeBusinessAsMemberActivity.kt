/*
 * Hosts the upgrade-business-as-member screen; on finish, a locked workspace is sent on to
 * settings instead of simply closing.
 */
package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.utilities.isWorkspaceLocked
import com.dorderio.core.util.newIntentForClass

class UpgradeBusinessAsMemberActivity : SkippableContainerActivity() {

    override fun finish() {
        if (isWorkspaceLocked())
            // Here super.finish is handed over as the callback rather than called directly.
            startActivityAndFinish(newIntentForClass<SettingsActivity>()) {
                super.finish()
            }
        else
            super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On restore, the fragment manager brings back the existing fragment, so showing it again
        // would add a duplicate.
        if (savedInstanceState == null)
            showFragment(Screen.UPGRADE_BUSINESS_AS_MEMBER.create(), transition = null, addToBackStack = false)
    }

}
