/*
 * Lists the signed-in user's Facebook albums on a recycler screen and lets one be picked.
 * refreshFromNetwork requests the "me/albums" graph path asynchronously, and onAlbumsResponse
 * rebuilds the shared albums list. refreshAdapter then passes that list through setItems, which
 * filters it by the search field's text before handing it to the base class. Tapping a row, or a
 * response that leaves exactly one entry, sends a cmdLoadFacebookAlbum event carrying that album,
 * and a cmdLoadFacebookAlbums event starts a fresh refresh. Typing in the search field re-runs the
 * filter over the cached list without a network call.
 */
package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.logEvent
import com.dorderio.app.model.Event
import com.dorderio.app.model.RepositoryResult
import com.dorderio.app.utilities.fbToken
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.requiredPermissionsGranted
import com.dorderio.app.utilities.mapData
import com.dorderio.app.utilities.unlimitedItems
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.core.base.dp
import com.dorderio.core.base.string
import com.dorderio.core.base.recycler.DividerDecoration
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.launchMain
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.onTextChange
import com.dorderio.core.util.setUpTextInput
import com.dorderio.core.util.textString
import com.dorderio.core.util.withPlaceholder
import com.dorderio.core.view.SearchMatcher
import com.dorderio.pdf.R
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import java.util.concurrent.CancellationException

class FacebookAlbumPicker : RecyclerScreenFragment<RepositoryResult>() {
    override val screen: Screen = Screen.FACEBOOK_ALBUM_PICKER

    /**
     * Unfiltered entries from the last successful response; only filtered copies reach the
     * adapter, so clearing the search restores every entry without refetching.
     */
    private val albums = mutableListOf<RepositoryResult>()

    private val etSearch: TextView by ViewProperty(this, R.id.etSearch)

    override fun setItems(items: Collection<RepositoryResult>?) {
        lifecycleScope.launchMain {
            // The search field is shown only when the incoming collection has two or more items; a
            // null collection counts as zero.
            etSearch?.visibility = if ((items?.size ?: 0) > 1) View.VISIBLE else View.GONE
        }

        val key = etSearch?.textString

        // With the text "cam", only items whose name SearchMatcher matches against "cam" reach the
        // adapter; a null or empty key passes items through unchanged.
        super.setItems(if (key.isNullOrEmpty()) items else items?.filter { SearchMatcher.matches(it.name, key) })
    }

    override fun onItemClick(v: View, position: Int) {
        // Indexes the base class's items, which hold the filtered rows, so position refers to what
        // is shown, not to albums.
        Event("cmdLoadFacebookAlbum", items[position]).send()
    }

    override val layoutId: Int
        get() = R.layout.fragment_facebook_album_picker

    override fun getItemLayoutId(viewType: Int) = R.layout.item_facebook_album

    override fun showRefreshButton() = true

    override fun onCreateView(bundle: Bundle?) {
        super.onCreateView(bundle)

        imagePicker.facebookSourceList.set(recyclerView)

        imagePicker.textField.searchFacebook.set(etSearch)

        recyclerView.addItemDecoration(DividerDecoration(requireContext(), height = dp(1).toInt()))

        etSearch.setUpTextInput()
        // Each text change re-filters the cached albums locally.
        etSearch.onTextChange { _, _, _, _ -> refreshAdapter() }
    }

    override val isMainScreen: Boolean
        get() = false

    inner class ViewHolder(v: View) : ScreenViewHolder(v) {
        private val tvTitle: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvTitle) }
        private val ivImage: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.ivImage) }

        override fun bind(position: Int, item: RepositoryResult) {
            tvTitle.text = item.name

            // The "me" id marks the entry that onAlbumsResponse adds itself; it has no cover URL,
            // so a person placeholder is shown instead.
            if (item.id == "me") { // Photos the user is tagged in
                imagePicker.button.facebookTagged.set(itemView)
                loadImage(null, ivImage, resize = { it.withPlaceholder(R.drawable.ic_person_gray_24dp) })
            } else {
                imagePicker.button.facebookAlbum.set(itemView, item.name)
                loadImage(item.imageUrl, ivImage)
            }
        }
    }

    override fun createViewHolder(v: View, i: Int): RecyclerScreenFragment<RepositoryResult>.ItemViewHolder = ViewHolder(v)

    override val doInitialRefreshFromNetwork: Boolean
        get() = fbToken != null && super.doInitialRefreshFromNetwork

    override fun refreshFromNetwork() {
        try {
            // Temporarily switch the SDK to the OAuth app credentials for this request
            val appId = string(R.string.facebook_oauth_app_id)
            val previousAppId = FacebookSdk.getApplicationId()
            val previousClientToken = FacebookSdk.getClientToken()
            // The SDK's app id and client token are process-wide, so they are swapped only when
            // they differ and put back in the finally block once executeAsync returns.
            if (previousAppId != appId) {
                FacebookSdk.setApplicationId(appId)
                FacebookSdk.setClientToken(string(R.string.facebook_oauth_client_token))
            }
            try {
                GraphRequest.newGraphPathRequest(
                    fbToken,
                    "me/albums"
                ) { res -> onAlbumsResponse(res) }.apply {
                    parameters = unlimitedItems
                    parameters.putString("fields", "name,cover_photo{picture}")
                }.executeAsync()
            } finally {
                if (previousAppId != appId) {
                    FacebookSdk.setApplicationId(previousAppId)
                    FacebookSdk.setClientToken(previousClientToken)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not swallowed by the catch-all below, which only
            // logs.
            throw e
        } catch (t: Throwable) {
            logThrowable(6, t)
        }
    }

    override fun onEventMainThread(event: Event) {
        if (event.command == "cmdLoadFacebookAlbums")
            refresh()
    }

    /** Shows the albums again, through the search field's filter. */
    private fun refreshAdapter() = setItems(albums)

    private fun onAlbumsResponse(response: GraphResponse) {
        val activity = activity

        // Rebuilds the list only when toastError reports no error.
        if (!response.toastError(activity)) {
            albums.clear()

            if (requiredPermissionsGranted("user_photos"))
                // The tagged-photos entry goes first, and only when the user_photos permission is
                // granted.
                albums.add(RepositoryResult("me", string(R.string.drawer_tagged_in), "2131231721"))

            response.mapData(albums) {
                // Albums without a cover_photo map to null here.
                if (it.has("cover_photo")) {
                    RepositoryResult(it.getString("id"), it.getString("name"), it.getJSONObject("cover_photo").getString("picture"))
                } else {
                    null
                }
            }

            // With exactly one entry, for example only the tagged-photos entry, it is opened
            // directly.
            if (albums.size == 1)
                Event("cmdLoadFacebookAlbum", albums.first()).send()
        } else if (response.error?.errorRecoveryMessage != null) {
            logEvent("cmdShowFacebookSignIn")
            Event("cmdShowFacebookSignIn").send()
        }

        // Runs on both paths, so the refresh indicator stops after an error too, and the previous
        // albums are shown again.
        refreshAdapter()

        stopRefreshing()
    }
}
