/*
 * Runs one rewarded video ad for the placement named in the launching intent, stores any reward in
 * the credit count kept in prefs, and then either returns the new total to the caller or shows a
 * reward dialog. onCreate reads the extras, registers the activity for the ad callbacks and tries
 * to show the ad; the loaded, failed, shown and closed callbacks then decide whether to retry,
 * close or wait. The rewardShown flag is shared by the 5-second timeout and the load callbacks so
 * they stop closing once the ad has started or finish has run. showRewardOnResume defers the
 * dialog to onResume when it cannot be shown yet, and survives recreation through the saved state.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dorderio.core.util.showAd

import com.appodeal.ads.Appodeal
import com.appodeal.ads.RewardedVideoCallbacks
import com.dorderio.app.DialogScreen
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.DialogScreenFragment

import com.dorderio.app.utilities.extensions.delay
import com.dorderio.core.base.getInt
import com.dorderio.core.base.prefs
import com.dorderio.core.base.putInt
import com.dorderio.core.util.logD
import com.dorderio.core.util.logE
import com.dorderio.core.util.logW
import com.dorderio.core.util.withTag

import org.jetbrains.anko.support.v4.withArguments

class RewardedVideoActivity : ToolbarActivity(), RewardedVideoCallbacks, DialogScreenFragment.DismissCallback {

    /**
     * Set in onCreate from the "item" and "text" extras and used to show the ad, tag the dialog
     * and label the log lines.
     */
    protected lateinit var placement: AdPlacement
    protected lateinit var className: String
    /**
     * Stays false unless the intent carries MANUALLY_SHOW_REWARD, in which case the reward goes
     * back as an activity result instead of a dialog.
     */
    protected var manuallyShowReward = false

    private var rewardShown = false
    private var showRewardOnResume = false

    override val layoutId get() = com.dorderio.pdf.R.layout.activity_rewarded_video

    private fun close() {
        prepareToClose(this, 0, 1)
        // Passing 0 and 0 to overridePendingTransition right after finish turns off the exit
        // animation.
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Returns showAd's Boolean result, and only a true result starts the timeout, so a false
     * result in onCreate leaves the activity waiting for onRewardedVideoLoaded.
     */
    private fun showAdIfLoadedAndCheckTimeout() = showAd(this, Appodeal.REWARDED_VIDEO, placement).also {
        // Closes if the ad hasn't started showing within 5 seconds
        if (it)
            delay(5000L) {
                if (!rewardShown)
                    close()
            }
    }

    override fun finish() {
        rewardShown = true // Keeps the timeout and load callbacks from closing again
        // Unregistering here means no further ad callbacks reach an activity that is already
        // finishing.
        Appodeal.setRewardedVideoCallbacks(null)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The "item" extra must hold the name of an AdPlacement constant, otherwise valueOf throws
        // and the activity fails to start.
        placement = AdPlacement.valueOf(intent.getStringExtra("item"))
        className = intent.getStringExtra("text")
        manuallyShowReward = intent.getBooleanExtra("MANUALLY_SHOW_REWARD", manuallyShowReward)

        // After recreation, this restores a pending reward dialog so that onResume shows it.
        showRewardOnResume = savedInstanceState?.getBoolean("SHOW_REWARD_ON_RESUME") == true

        findViewById<View>(com.dorderio.pdf.R.id.bClose).setOnClickListener(CloseButtonListener(this))

        // Registered before the first show attempt so that the load and show callbacks from that
        // attempt reach this activity.
        Appodeal.setRewardedVideoCallbacks(this)

        showAdIfLoadedAndCheckTimeout()
    }

    override fun onDestroy() {
        Appodeal.setRewardedVideoCallbacks(null)

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        if (showRewardOnResume) {
            showRewardOnResume = false

            val fragment = DialogScreen.CREDIT_REWARD.create()
            // The credit total is read again from prefs because only the flag, not the amount, was
            // kept while the dialog was deferred.
            fragment.withArguments("item" to prefs().getInt("prefsKeyCreditReward"))
            fragment.withTag(placement.name)
            showDialog(fragment)
        }
    }

    override fun onRewardedVideoClicked() {
        logD("$className onRewardedVideoClicked() - placement $placement")
    }

    override fun onRewardedVideoClosed(finished: Boolean) {
        logD("$className onRewardedVideoClosed(finished: $finished) - placement $placement")

        // A finished video is handled by onRewardedVideoFinished, and a pending dialog keeps the
        // activity open until onResume, so only an unfinished close with nothing pending ends it
        // here.
        if (!finished && !showRewardOnResume)
            finish()
    }

    override fun onRewardedVideoExpired() {
        logD("$className onRewardedVideoExpired() - placement $placement")
    }

    override fun onRewardedVideoFailedToLoad() {
        logW("$className onRewardedVideoFailedToLoad() - placement $placement")

        // Once the ad has started, a later load failure no longer closes the activity.
        if (!rewardShown)
            close()
    }

    override fun onRewardedVideoFinished(amount: Double, name: String?) {
        logD("$className onRewardedVideoFinished(amount: $amount, name: $name) - placement $placement")

        // The threshold is 0 when emulatingUserFromProductionServer is set and 1 otherwise, so an
        // amount of 0.5 normally goes to the error branch. amount.toInt() truncates, so an amount
        // of 2.7 adds 2 credits.
        if (amount >= if (emulatingUserFromProductionServer) 0 else 1) {
            // Adds the reward to the stored credits
            val newCredits = prefs().getInt("prefsKeyCreditReward") + amount.toInt()
            prefs().putInt("prefsKeyCreditReward", newCredits)

            // In manual mode the caller gets the new total and the placement name, and no dialog
            // is shown.
            if (manuallyShowReward) {
                setResult(RESULT_OK, Intent().apply {
                    putExtra("item", newCredits)
                    putExtra("text", placement.name)
                })
                finish()
            } else {
                // If the dialog can't be shown now, the flag defers it to onResume and
                // onSaveInstanceState keeps it across recreation.
                if (canShowDialog()) {
                    val fragment = DialogScreen.CREDIT_REWARD.create()
                    fragment.withArguments("item" to newCredits)
                    fragment.withTag(placement.name)
                    showDialog(fragment)
                } else
                    showRewardOnResume = true
            }
        } else {
            val ex = Exception("Rewarded ad amount 0 for placement $placement")
            logE(ex)

            finish()
        }
    }

    override fun onRewardedVideoLoaded(isPrecache: Boolean) {
        logD("$className onRewardedVideoLoaded(isPrecache: $isPrecache) - placement $placement")

        // A later load retries the show only while no ad has started, and closes the activity if
        // showAd reports false.
        if (!rewardShown && !showAdIfLoadedAndCheckTimeout())
            close()
    }

    override fun onRewardedVideoShown() {
        logD("$className onRewardedVideoShown() - placement $placement")

        // This blocks the timeout in showAdIfLoadedAndCheckTimeout and the failed-load callback
        // from closing the activity during playback.
        rewardShown = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("SHOW_REWARD_ON_RESUME", showRewardOnResume)

        super.onSaveInstanceState(outState)
    }

    override fun onSheetDismissed(screenName: String, dialog: DialogInterface) {
        // Dismissing the reward dialog ends the activity with RESULT_OK but without extras.
        setResult(RESULT_OK)
        finish()
    }

}
