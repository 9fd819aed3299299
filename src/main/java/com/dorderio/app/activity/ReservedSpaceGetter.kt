/*
 * Computes the vertical space reserved at the bottom of the upgrade screen. It adds the navigation
 * bar height shared through navigationBarHeight to a bottom-bar height chosen by flow and an extra
 * margin.
 */
package com.dorderio.app.activity

import android.view.View
import com.dorderio.app.utilities.hasShutterstock
import com.dorderio.app.utilities.isPdfEditor
import com.dorderio.core.base.dimen
import com.dorderio.core.base.dpToPx
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

class ReservedSpaceGetter(
    private val navigationBarHeight: Ref.IntRef,
    private val activity: UpgradeActivity
) : () -> Int {
    /**
     * The first matching flow wins. Each flow branch takes the larger of llUpgrade's laid-out
     * height (0 if absent) and that flow's dimension.
     */
    override fun invoke() = navigationBarHeight.element + when {
        activity.isRetentionFlow() ->
            maxOf(
                activity.findViewById<View?>(R.id.llUpgrade)?.height ?: 0,
                dimen(R.dimen.upgrade_retention_continue_height)
            )
        activity.isSubscribedToActivePlan() ->
            maxOf(
                activity.findViewById<View?>(R.id.llUpgrade)?.height ?: 0,
                dimen(R.dimen.upgrade_offer_continue_height)
            )
        activity.isPromptFlow() ->
            maxOf(
                activity.findViewById<View?>(R.id.llUpgrade)?.height ?: 0,
                dimen(R.dimen.upgrade_continue_height)
            )
        isPdfEditor -> 0
        else -> dpToPx(64)
    } + when {
        isPdfEditor -> 0
        hasShutterstock() || activity.isSpecialLayout() -> 0
        else -> dpToPx(80)
    }
}
