/*
 * Callback that prepares an editor activity for a pull-out screen: it writes flags into the
 * screen's arguments before loadScreen, then sizes the pull-out layout, sets the toolbar title and
 * decides whether swiping is allowed, with the fullscreen flag, desiredHeight and the screen's
 * page driving each choice.
 */
package com.dorderio.app.activity.main

import androidx.core.view.isVisible
import com.dorderio.app.Screen
import com.dorderio.app.utilities.enableCredits
import com.dorderio.app.utilities.isProPlusOrCompanyFlow
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.argumentsBundle
import com.dorderio.core.util.setTextResource
import com.dorderio.pdf.R

class PulloutPickerConfigurator(
    private val fullscreen: Boolean,
    private val screen: ScreenFragment,
    private val desiredHeight: Int?,
) : (EditorActivity) -> Unit {

    override fun invoke(activity: EditorActivity) {
        activity.configure()
    }

    private fun EditorActivity.configure() {
        if (fullscreen)
            pulloutScreen = null

        // True only when neither fullscreen nor a desired height is set; desiredHeight=300 gives
        // false.
        screen.argumentsBundle().putBoolean("cmdToggleNestedScrollingLock", !fullscreen && desiredHeight == null)

        val restoreContextRelatedPulloutsOnOrientationChange = when (screen.page) {
            Screen.PULL_OUT_ELEMENT_PICKER,
            Screen.PULL_OUT_PHOTO_PICKER,
            Screen.PULL_OUT_TEXT_PICKER -> true
            else -> false
        }

        // Only the element, photo and text pickers get the activity's addOwnElements and
        // delegateShapeRequests values copied into their arguments.
        if (restoreContextRelatedPulloutsOnOrientationChange) {
            screen.argumentsBundle().putBoolean("argAddOwnElements", addOwnElements)
            screen.argumentsBundle().putBoolean("argDelegateShapeRequests", delegateShapeRequests)
        }

        // With an open keyboard on an active activity, bars are shown for every page except
        // animations.
        if (state.isActive && keyboard.isOpen && screen.page != Screen.PULL_OUT_ANIMATIONS)
            showBars(true, false)

        loadScreen(screen)

        setPulloutLayout(true, desiredHeight, false, fullscreen)
        // Checked after setPulloutLayout has run, so it sees whatever pulloutDesiredHeight holds
        // at that point.
        setFullscreenToolbar(fullscreen || this.pulloutDesiredHeight != null)
        val title = if (fullscreen) {
            when (screen.page) {
                Screen.PULL_OUT_ELEMENT_PICKER -> R.string.add_elements
                Screen.PULL_OUT_PHOTO_PICKER -> R.string.add_images
                Screen.PULL_OUT_TEXT_PICKER -> R.string.add_text
                Screen.PULL_OUT_VIDEO_PICKER -> R.string.add_videos
                Screen.PULL_OUT_PAGE_ORDER -> R.string.manage_pages
                Screen.PULL_OUT_PART_ORDER -> R.string.manage_segments
                Screen.PULL_OUT_AUDIO_MANAGER -> R.string.manage_audio
                Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT -> if (isProPlusOrCompanyFlow || enableCredits)
                    R.string.confirm_and_pay else R.string.shutterstock_premium_image
                else -> null
            }
        } else if (screen.page == Screen.PULL_OUT_ANIMATIONS) {
            animationsTitleRes
        } else {
            null
        }
        // A null title hides the title view, e.g. a non-fullscreen text picker shows none.
        title?.let { pulloutTitleView.setTextResource(it) }
        pulloutTitleView.isVisible = title != null

        // Swipe is enabled only for the payment, animations and AI-text pages.
        setPulloutSwipeEnabled(
            screen.page == Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT ||
                    screen.page == Screen.PULL_OUT_ANIMATIONS ||
                    screen.page == Screen.PULL_OUT_AI_TEXT,
        )
    }
}
