/*
 * Hosts three online picker tabs (photos, illustrations and elements) in a paged screen and fills
 * each page fragment's arguments with a media picking flow and a marketplace search path. Photos
 * and illustrations use the same picker screen, so tab position is what tells them apart.
 * Visibility events also drive the add-image action: a FAB press launches the photo picker, resume
 * shows the action and pause hides it.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.fragments.editor.PagedScreenFragment
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.isBackgroundRemover
import com.dorderio.app.utilities.isDorderio
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.app.utilities.test.discoverImages
import com.dorderio.core.base.Page
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.isVisibleOnScreen
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R

class DiscoverImages : PagedScreenFragment() {
    override val screen = Screen.IMAGES
    override val showBrandingInsteadOfTitle = true

    override fun addPages() {
        addPage(
            Screen.ONLINE_PHOTO_PICKER,
            R.string.photos,
            testKey = discoverImages.button.photos.key
        )

        // Same screen as the photos tab, so this tab differs only in its position, search path and
        // title.
        addPage(
            Screen.ONLINE_PHOTO_PICKER,
            R.string.illustrations,
            testKey = discoverImages.button.illustrations.key
        )

        addPage(
            Screen.ONLINE_ELEMENT_PICKER,
            R.string.elements,
            testKey = discoverImages.button.vectors.key
        )
    }

    override fun setupPageArguments(
        position: Int,
        page: Page,
        pageFragment: ScreenFragment
    ) {
        super.setupPageArguments(position, page, pageFragment)

        // Background-remover builds use their own flow on every tab; otherwise the elements tab
        // gets the icon flow and both photo-picker tabs get the image flow.
        val mediaPickingFlow =
            if (isBackgroundRemover)
                MediaPickingFlow.REMOVE_BACKGROUND
            else if (page == Screen.ONLINE_ELEMENT_PICKER)
                MediaPickingFlow.LIBRARY_ICON
            else
                MediaPickingFlow.LIBRARY_IMAGE

        // Stored as the enum's name, so the reading side must convert it back by name.
        pageFragment.requireArguments().putString("argMediaPickingFlow", mediaPickingFlow.name)

        val searchType = when {
            page == Screen.ONLINE_ELEMENT_PICKER ->
                "business/marketplace/search/Vector"
            // Only the position returned for ONLINE_PHOTO_PICKER gets the Image search; the other
            // tab on that screen falls through to Illustration.
            position == getPositionOf(Screen.ONLINE_PHOTO_PICKER) ->
                "business/marketplace/search/Image"
            else ->
                "business/marketplace/search/Illustration"
        }

        pageFragment.requireArguments().putString("argSearchType", searchType)
    }

    override fun getTitleRes(position: Int, screen: Page): Int =
        if (screen == Screen.ONLINE_PHOTO_PICKER) {
            // Uses the same position check as the search path, so photos and illustrations get
            // separate titles even though they share one screen.
            when (position) {
                getPositionOf(Screen.ONLINE_PHOTO_PICKER) -> R.string.search_photos
                else -> R.string.search_illustrations
            }
        } else {
            super.getTitleRes(position, screen)
        }

    override fun onEventMainThread(event: Event) {
        when {
            // A value of 0 together with the visibility check lets only the fragment shown on
            // screen respond, so a hidden instance doesn't also open the picker.
            event.name == "cmdFabPressed" && event.value == 0 && isVisibleOnScreen ->
                newIntentForClass<PhotoPickerActivity>(
                    "argMediaPickingFlow" to MediaPickingFlow.ADD_IMAGE.name
                )?.let {
                    // If no intent is returned, nothing is started.
                    startActivity(it)
                }
            else ->
                super.onEventMainThread(event)
        }
    }

    override fun onPause() {
        // Hides the add-image action before the fragment stops being active.
        Event("cmdToggleAddImageActionVisibility", flag = false).post()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // The title is reset only when the fragment is visible and something sits on the back
        // stack.
        if (isVisibleOnScreen && parentFragmentManager.backStackEntryCount > 0)
            getActivity()?.setTitle(R.string.images)

        if (isVisibleOnScreen) {
            Event(
                "cmdToggleAddImageActionVisibility",
                discoverImages.button.addImage.key,
                flag = true
            ).post()

            // The FAB appears only in the Dorderio app, never in micro apps.
            if (isDorderio && !isMicroApp)
                Event("cmdShowFab", discoverImages.button.addImage.key).post()
        }
    }

}
