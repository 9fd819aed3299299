package com.dorderio.app.utilities

import android.app.Activity
import android.view.View
import com.dorderio.app.AppEnvironment

/**
 * A build other than production pointed at another server by the developer setting (as when
 * emulating a user of the production server): rewards of no credits count there too.
 */
val emulatingUserFromProductionServer: Boolean
    get() = !AppEnvironment.isProduction && appPreferences.getString(AppEnvironment.OVERRIDE_KEY, null) != null

/** Gives the closing [activity] the result [resultCode]; with [noAnimation] other than 0 it closes without a transition. */
fun prepareToClose(activity: Activity, resultCode: Int, noAnimation: Int) {
    activity.setResult(resultCode)
    if (noAnimation != 0)
        activity.overridePendingTransition(0, 0)
}

/** The close button of the ad screen: it leaves the screen without a reward. */
class CloseButtonListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        prepareToClose(activity, Activity.RESULT_CANCELED, 1)
        activity.finish()
        activity.overridePendingTransition(0, 0)
    }
}

/** A dialog can be shown now: the screen runs and hasn't saved its state. */
fun com.dorderio.core.activity.ToolbarActivity.canShowDialog(): Boolean = isRunning() && !supportFragmentManager.isStateSaved
