package com.dorderio.app.fragments.create

import com.dorderio.app.fragments.moments.togglePicked
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.RepositoryResult
import com.dorderio.app.utilities.fbToken
import com.dorderio.app.utilities.forwardActivityResult
import com.dorderio.app.utilities.mapData
import com.dorderio.app.utilities.newCallbackManager
import com.dorderio.app.utilities.performWithFbReadPermissions
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.unlimitedItems
import com.dorderio.app.utilities.unregisterLoginCallback
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.logThrowable
import com.dorderio.pdf.R
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import java.util.concurrent.CancellationException

/**
 * The Facebook tab of the photo pickers (Screen.FACEBOOK_PHOTO_PICKER): signs in with the photo
 * permission (AuthenticateCallback), shows the albums (FacebookAlbumPicker) until one is chosen
 * ("cmdLoadFacebookAlbum"), then its photos, where a tap picks or unpicks one; "cmdFacebookPickerGoBack"
 * goes back to the albums.
 */
class FacebookPhotoPicker : RecyclerScreenFragment<Media>() {
    override val screen = Screen.FACEBOOK_PHOTO_PICKER
    override val layoutId: Int get() = R.layout.fragment_facebook_photo_picker
    override fun getItemLayoutId(viewType: Int) = R.layout.item_facebook_photo

    /** The album whose photos show, null while the albums show. */
    var albums: RepositoryResult? = null

    /** The photos picked, in the order they were picked. */
    val selectedMedia = mutableListOf<Media>()

    private val callbacks = newCallbackManager
    private val permissions = setOf("public_profile", "user_photos")

    fun loginProgressView(): View? = view?.findViewById(R.id.progressBar)
    fun albumsView(): View? = view?.findViewById(R.id.flAlbums)
    private fun loginFailedView(): View? = view?.findViewById(R.id.llLoginFailed)

    override val doInitialRefreshFromNetwork: Boolean get() = false

    override fun onCreateView(savedInstanceState: Bundle?) {
        if (childFragmentManager.findFragmentById(R.id.flAlbums) == null)
            childFragmentManager.beginTransaction().replace(R.id.flAlbums, Screen.FACEBOOK_ALBUM_PICKER.create()).commit()
        view?.findViewById<View>(R.id.bLogin)?.setOnClickListener { logIn(false) }
        logIn(true)
    }

    /** Signs in with the photo permission; a refusal right at the start shows no toast. */
    fun logIn(fromOnCreate: Boolean) {
        loginFailedView()?.visibility = View.GONE
        loginProgressView()?.visibility = View.VISIBLE
        performWithFbReadPermissions(callbacks, permissions, AuthenticateCallback(permissions, this, fromOnCreate))
    }

    fun showLoginFailed() {
        loginProgressView()?.visibility = View.GONE
        albumsView()?.visibility = View.GONE
        loginFailedView()?.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbacks.forwardActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        callbacks.unregisterLoginCallback()
        super.onDestroy()
    }

    /** Loads the photos of the chosen album ("me": the photos the user is tagged in). */
    override fun refreshFromNetwork() {
        val album = albums ?: return
        try {
            GraphRequest.newGraphPathRequest(fbToken, "${album.id}/photos") { onPhotosResponse(album, it) }.apply {
                parameters = unlimitedItems
                parameters.putString("fields", "picture,images")
            }.executeAsync()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Without a working Facebook SDK the album shows no photos.
            logThrowable(6, t)
            stopRefreshing()
        }
    }

    private fun onPhotosResponse(album: RepositoryResult, response: GraphResponse) {
        if (album == albums && !response.toastError(activity))
            setItems(response.mapData(mutableListOf<Media>(), Media::photoFromFacebookMedia))
        stopRefreshing()
    }

    override fun onItemClick(v: View, position: Int) {
        val media = items[position]
        if (!selectedMedia.remove(media)) selectedMedia += media
        (activity as? com.dorderio.app.fragments.moments.MomentPickerHost)?.togglePicked(media)
        notifyItemChanged(position)
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdLoadFacebookAlbum" -> (event.data as? RepositoryResult)?.let {
                albums = it
                setItems(null)
                albumsView()?.visibility = View.GONE
                refresh()
            }
            "cmdFacebookPickerGoBack" -> if (albums != null) {
                albums = null
                setItems(null)
                albumsView()?.visibility = View.VISIBLE
            }
            "cmdShowFacebookSignIn" -> logIn(false)
            // Next in the Moments photo picker: inside an album the picking is done and the host goes on.
            "cmdFacebookPickerGoForward" -> if (albums != null) (activity as? com.dorderio.app.fragments.moments.MomentPickerHost)?.onPickingDone()
        }
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<Media> = ViewHolder(v)

    inner class ViewHolder(v: View) : ScreenViewHolder(v) {
        private val ivImage: ImageView = v.findViewById(R.id.ivImage)
        private val ivCheck: View = v.findViewById(R.id.ivCheck)

        override fun bind(position: Int, item: Media) {
            loadImage(item.thumbUrl, ivImage)
            ivCheck.visibility = if (SelectedMediaFilter(this@FacebookPhotoPicker)(item)) View.VISIBLE else View.GONE
        }
    }
}
