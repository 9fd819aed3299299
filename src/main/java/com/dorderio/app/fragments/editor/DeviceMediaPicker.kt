package com.dorderio.app.fragments.editor

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.fragments.create.MediaPicker
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getString
import com.dorderio.core.base.putNullableString
import com.dorderio.core.base.resString
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.isMissingPermission
import com.dorderio.core.util.isPermissionDenied
import com.dorderio.core.util.launchWithRef
import com.dorderio.core.util.name
import com.dorderio.core.util.onMain
import com.dorderio.core.util.requestPermissionsIfNeeded
import com.dorderio.core.view.SearchMatcher
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Subclasses supply the storage permission, the empty-state text ids and the loader; this class
 * keeps the loaded list and narrows it by the current search text.
 */
abstract class DeviceMediaPicker : MediaPicker() {
    /**
     * Stays null until fetchItems loads it; while null, filterMedia defers to the superclass and a
     * new search triggers onRefresh instead of a refilter.
     */
    private var media: MutableList<Media>? = null

    protected var currentSearch: String = ""
    /**
     * Once a permission request is refused, fetchMediaIfPermitted only stops the refresh and never
     * asks again; the flag is not written to the saved bundle.
     */
    private var permissionDenied = false

    protected abstract val permissionNotGrantedTextId: Int
    protected abstract val noMediaTextId: Int
    protected abstract val readStoragePermission: String
    protected abstract val Activity.loadMedia: MutableList<Media>?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved instance state takes precedence over the stored preference, whose key is built per
        // screen name; screen must be non-null here or this throws.
        currentSearch = savedInstanceState?.getString("text") ?: userPreferences.getString("prefsKeyLastSearchFor_" + screen!!.name)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("text", currentSearch)
    }

    override val paginated: Boolean
        get() = false

    override fun fetchMediaIfPermitted() {
        // A fragment whose name is "ADD_AI" never loads device media.
        if (permissionDenied || name == "ADD_AI") {
            stopRefresh()
        } else if (requestPermissionsIfNeeded(5002, readStoragePermission))
            loadItems()
    }

    override fun fetchItems(refresh: Boolean) {
        val dispatcher: CoroutineDispatcher = backgroundDispatcher()
        // Loading runs on the background dispatcher and every access goes through reference.get(),
        // so a null there skips the work; a null list from loadMedia leaves the refresh running.
        launchWithRef(scope = lifecycleScope, dispatcher = dispatcher) {
            reference.get()?.media = reference.get()?.activity?.loadMedia
            if (reference.get()?.media != null) {
                onMain {
                    it.updateMediaList()
                    it.stopRefresh()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 5002) {
            // An empty grant array, as from a cancelled request, neither marks denial nor loads.
            if (grantResults.isPermissionDenied()) {
                permissionDenied = true
                stopRefresh()
            } else if (grantResults.isNotEmpty()) {
                loadItems()
            }
        }
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        // Events posted by this screen itself carry number 0 and are ignored
        if (event.type == "cmdNewSearchString" && event.number != 0 && visibleToUser) {
            // The same text is ignored unless the list is empty, so an empty screen still retries.
            if (!isEmpty() && currentSearch == event.text) return
            currentSearch = event.text!!
            userPreferences.putNullableString("prefsKeyLastSearchFor_" + screen!!.name, currentSearch)
            // Loaded media is only refiltered, which avoids reading storage again.
            if (media != null)
                updateMediaList()
            else
                onRefresh()
        }
    }

    override fun isVisibleToUser(isVisibleToUser: Boolean) {
        super.isVisibleToUser(isVisibleToUser)

        if (isVisibleToUser)
            // Posting the current text on becoming visible lets other listeners of this event take
            // up this screen's search.
            Event("cmdNewSearchString", currentSearch, screen = screen).post()
    }

    override fun filterMedia(): List<Media> {
        val results = media

        return if (results != null) {
            // A null fileUrl is matched as an empty string, so the search text is never compared
            // against null.
            if (currentSearch.isNotEmpty()) {
                results.filter { item ->
                    SearchMatcher.matches(item.fileUrl.orEmpty(), currentSearch)
                }
            } else
                results
        } else {
            super.filterMedia()
        }
    }

    /**
     * The order matters: with a search active, no_results wins even when permission is missing; a
     * missing permission yields 0 so emptyViewText can show its message.
     */
    final override val emptyViewTextId: Int
        get() = if (currentSearch.isNotEmpty())
            R.string.no_results
        else if (isMissingPermission(readStoragePermission))
            0
        else
            noMediaTextId

    final override val emptyViewText: String
        get() = if (isMissingPermission(readStoragePermission))
            formatString(permissionNotGrantedTextId, resString(R.string.app_name_full))
        else
            ""
}
