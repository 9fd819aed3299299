/*
 * After a successful operation, shows a green unlocked notice with a save-to-downloads action,
 * preferring the current screen fragment and otherwise the pager's activity; failure shows
 * nothing.
 */
package com.dorderio.dynamic

import com.dorderio.core.base.contextColor
import com.dorderio.core.base.fragmentColor
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R
import java.lang.ref.WeakReference

object UnlockedNoticeHandler : (PspdfCoordinator, Boolean) -> Unit {
    override fun invoke(coordinator: PspdfCoordinator, success: Boolean) {
        if (success) {
            // The weak reference keeps the notice's action from holding the coordinator alive, so
            // a tap does nothing once it is collected.
            val weakCoordinator = WeakReference(coordinator)
            val exportAction: () -> Unit = { weakCoordinator.get()?.let { exportFromWeakCoordinator(weakCoordinator, it) } }

            // A null pager, a page that is not a ScreenFragment, or a null showMessage result
            // leaves sfUnlocked null and triggers the fallback.
            val fragment = coordinator.pager?.currentFragment as? ScreenFragment
            val sfUnlocked = fragment?.showMessage(R.string.pdf_unlocked, color = fragment.fragmentColor(R.color.green),
                actionText = R.string.save_to_downloads, action = exportAction)

            // Fall back to the hosting activity when no screen fragment could show the notice
            if (sfUnlocked == null)
                coordinator.pager?.pagerActivity?.let { activity ->
                    activity.showActivityMessage(R.string.pdf_unlocked, color = activity.contextColor(R.color.green),
                        actionText = R.string.save_to_downloads, action = exportAction)
                }
        }
    }
}
