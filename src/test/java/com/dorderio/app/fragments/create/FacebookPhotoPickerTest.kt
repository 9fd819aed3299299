/*
 * Shows the Facebook photo picker in a container activity and waits until its album list fragment
 * is in place. It then sends the load-album event and the go-back event, and after each one polls
 * the album id, the visibility of the albums view and the item list.
 */
package com.dorderio.app.fragments.create

import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.model.Event
import com.dorderio.app.model.RepositoryResult
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Facebook photos tab (Screen.FACEBOOK_PHOTO_PICKER): a chosen album takes the album list's place; back shows the albums again. */
@RunWith(RobolectricTestRunner::class)
class FacebookPhotoPickerTest {
    @Test
    fun aChosenAlbumReplacesTheAlbumsAndBackShowsThemAgain() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val picker = Screen.FACEBOOK_PHOTO_PICKER.create() as FacebookPhotoPicker
        activity.showFragment(picker)
        awaitUi { picker.view != null && picker.childFragmentManager.findFragmentById(R.id.flAlbums) is FacebookAlbumPicker }

        // The album's id is "42" and its name "Holidays"; the check below reads the id back.
        Event("cmdLoadFacebookAlbum", RepositoryResult("42", "Holidays", null)).send()
        awaitUi { picker.albums?.id == "42" && picker.albumsView()?.visibility == View.GONE }

        Event("cmdFacebookPickerGoBack").send()
        // Going back clears the album and its items and shows the album list again.
        awaitUi { picker.albums == null && picker.albumsView()?.visibility == View.VISIBLE && picker.items.isEmpty() }
    }
}
