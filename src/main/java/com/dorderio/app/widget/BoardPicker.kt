/*
 * Lets the user pick a board for a scheduled post by loading boards page by page from an external
 * API, optionally filtered by a debounced search query, and sends a "cmdBoardSelected" event when
 * a row is tapped. Each fetched page is stored in Cache.boards under a key built from the post id
 * plus the current query, so every query keeps its own list and the screen shows the list for the
 * current key. A form creates a new board and inserts it at the head of cached lists whose query
 * it matches. Responses that arrive after the query has changed still update the cache but leave
 * the screen alone. target is set in onCreate and must exist before any key or token is built.
 */
package com.dorderio.app.widget

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.fragments.PaginatedRecyclerDialogFragment
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.PostItem
import com.dorderio.app.model.SchedulePost
import com.dorderio.app.model.paginationState
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.SocialNetworkAuthenticator
import com.dorderio.app.utilities.mapObjectsTo
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.app.utilities.test.boardPicker
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.stringOf
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.RecyclerDialogFragment
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.getJsonExtra
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.onTextChange
import com.dorderio.core.util.recoverable
import com.dorderio.core.util.setupKeyboard
import com.dorderio.core.util.stringOrNull
import com.dorderio.core.util.textString
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastText
import com.dorderio.core.view.SearchMatcher
import com.dorderio.pdf.R
import okhttp3.FormBody
import org.json.JSONObject

class BoardPicker : PaginatedRecyclerDialogFragment<PostItem.PostStatus>() {
    /**
     * Supplies the id used in cache keys, the access token for every request and the app used for
     * re-authentication.
     */
    private lateinit var target: SchedulePost

    override val name = "Board Picker"

    /**
     * For example, with target id "42" and query "art" the key is "Board Picker_42_art"; with an
     * empty query it is "Board Picker_42".
     */
    override val dataKey: String
        get() {
            val key = baseDataKey

            return if (searchQuery.isEmpty()) key else "${key}_$searchQuery"
        }
    override val dialogType = DialogScreenFragment.Type.SHEET

    /**
     * Key of the unfiltered list, which is also the prefix of every filtered key for this post.
     */
    private val baseDataKey get() = "${name}_${target.id}"
    /**
     * Starts with "?", so it must come first in the query string; the cursor and query parameters
     * are appended after it with "&".
     */
    private val tokenParam get() = "?access_token=${target.accessToken}"

    /**
     * Changes only after the debounce in onCreateView; empty means the full board list.
     */
    private var searchQuery = ""

    private val bCreateBoard: View? by ViewProperty<View>(this, R.id.bCreateBoard, true)
    private val flSearch: View? by ViewProperty<View>(this, R.id.flSearch, true)
    private val etSearch: TextView? by ViewProperty<TextView>(this, R.id.etSearch, true)
    private val etName: TextView? by ViewProperty<TextView>(this, R.id.etName, true)

    override val showRefreshButton: Boolean
        get() = true

    /**
     * The search box is hidden while the unfiltered list is missing or empty. It checks the base
     * key rather than dataKey, so the box stays visible while a search returns nothing.
     */
    override fun setItems(items: Collection<PostItem.PostStatus>?) {
        super.setItems(items)

        lifecycleScope.launchSafely {
            flSearch?.visibility = if ((Cache.boards[baseDataKey]?.isEmpty() != false)) View.GONE else View.VISIBLE
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        boardPicker.boardList.set(recyclerView)
        boardPicker.textField.search.set(etSearch)
        boardPicker.textField.createNewBoard.set(etName)
        boardPicker.button.confirm.set(bCreateBoard)

        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Each change schedules a check 500 ms later that reloads only if the text still equals
        // the value captured here, so typing "a" then "ab" quickly reloads once, for "ab".
        etSearch?.onTextChange { s, _, _, _ ->
            val query = s.toString()

            runDelayed(500L) {
                if (etSearch?.textString == query) {
                    searchQuery = query
                    reload()
                }
            }
        }

        etSearch?.setupKeyboard()

        // The keyboard action on the name field does the same as tapping the create button.
        etName?.onImeAction { bCreateBoard?.callOnClick() }

        bCreateBoard?.setOnClickListener {
            val name = etName?.textString ?: return@setOnClickListener

            if (name.isEmpty()) {
                etName?.context.toast(R.string.must_not_be_empty)
            } else if (isIdle) {
                showProgress()

                FirestarterK<JSONObject>(
                    path = "boards/$tokenParam",
                    formBody = FormBody.Builder().add("name", name).build(),
                    baseUrl = AppEnvironment.pinterestApiUrl(),
                    external = true
                ) { response ->
                    val responseJson = response.data

                    if (responseJson != null && responseJson.has("data")) {
                        var data = responseJson.getJSONObject("data")

                        // The field is cleared only on success, which keeps the typed name for a
                        // retry after a failure.
                        etName?.setText(null)

                        val id = data.getString("id")
                        val nameNew = data.getString("name")
                        val newBoard = PostItem.PostStatus(
                            id,
                            nameNew,
                            target.id
                        )

                        // Keys without a third part are unfiltered and always get the new board; a
                        // filtered list gets it only if SearchMatcher accepts the name for that
                        // query. For example, "Art ideas" is added under "Board Picker_42_art" if
                        // it matches "art".
                        Cache.boards.forEach { (key, list) ->
                            // The third part of a key is the search query the cached list was loaded for
                            val queryPattern = key.split('_').getOrNull(2)

                            if (queryPattern != null) {
                                if (!SearchMatcher.matches(newBoard.name, queryPattern))
                                    return@forEach
                            }

                            list.add(0, newBoard)

                            // Only the list on screen is changed in the adapter; the other lists
                            // change only in the cache.
                            if (key == dataKey)
                                addItem(0, newBoard)
                        }
                    } else {
                        // 401 starts sign-in again, 429 shows a "try again soon" message, and any
                        // other failure shows a generic error toast.
                        when (response.code) {
                            401 -> authenticate()
                            429 -> context.toastText("${stringOf(R.string.terrible_failure)}\n${stringOf(R.string.please_try_again_soon)}")
                            else -> context.showErrorToast()
                        }
                    }

                    hideProgress()
                }
            }
        }
    }

    /**
     * Does nothing, and does not dismiss, when the hosting activity is not a
     * SocialNetworkAuthenticator.
     */
    private fun authenticate() = (activity as? SocialNetworkAuthenticator)?.let {
        it.startOAuth(target.app)
        dismiss()
    }

    /**
     * View type -1 keeps the base class layout; every other type uses the board row.
     */
    override fun getItemLayoutId(viewType: Int) =
        if (viewType == -1) super.getItemLayoutId(viewType) else R.layout.item_board

    override val layoutId: Int
        get() = R.layout.dialog_board_picker

    inner class ViewHolder(v: View) : RecyclerDialogFragment<PostItem.PostStatus>.ItemViewHolder(v) {
        private val tvName: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvName) }

        override fun bind(position: Int, item: PostItem.PostStatus) {
            tvName.text = item.name
        }
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerDialogFragment<PostItem.PostStatus>.ViewHolder =
        if (viewType == -1) super.createViewHolder(v, viewType) else ViewHolder(v)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an "item" argument, an empty post is used so that target is always initialized;
        // keys then hold an empty id.
        target = arguments?.getJsonExtra<SchedulePost>("item")
            ?: SchedulePost(App.THIS, "", "", accessToken = "")
    }

    override fun onItemClick(v: View, position: Int) {
        Event("cmdBoardSelected", items[position]).send()

        dismiss()
    }

    override fun getCache() = Cache.boards[dataKey] ?: listOf<PostItem.PostStatus>()

    /**
     * A refresh ignores the stored cursor and loads the first page again.
     */
    override fun fetchItems(refresh: Boolean) {
        val paginationData = paginationState()

        val cursor = paginationData.cursor
        val cursorParam = if (!refresh && cursor != null)
            "&cursor=$cursor"
        else
            ""

        // Captured when the request is made, so the callback can tell whether the query changed
        // while the request was running.
        val dataKey = dataKey

        // With token "t", cursor "c1" and query "a b" this gives
        // "me/search/boards/?access_token=t&cursor=c1&query=a%20b".
        val path = buildString {
            if (searchQuery.isNotEmpty()) {
                append("me/search/boards/")
                append(tokenParam)
                append(cursorParam)
                append("&query=")
                append(Uri.encode(searchQuery))
            } else {
                append("me/boards/")
                append(tokenParam)
                append(cursorParam)
            }
        }

        FirestarterK<JSONObject>(
            lifecycleScope,
            path,
            baseUrl = AppEnvironment.pinterestApiUrl(),
            external = true
        ) { response ->
            val data = response.data

            if (data != null && data.has("data")) {
                val boards = data.getJSONArray("data").mapObjectsTo<PostItem.PostStatus, ArrayList<PostItem.PostStatus>>(ArrayList()) { joBoard ->
                    PostItem.PostStatus(
                        joBoard.getString("id"),
                        joBoard.getString("name"),
                        target.id
                    )
                }

                // If the page object has no cursor, hasMore becomes false and paging stops.
                paginationData.cursor = data.optJSONObject("page")?.stringOrNull("cursor")
                paginationData.hasMore = paginationData.cursor != null

                // A refresh replaces the cached list for the key; a later page is appended to it.
                if (refresh) {
                    updateRefreshTime(dataKey)

                    Cache.boards[dataKey] = boards

                    if (dataKey == this@BoardPicker.dataKey)
                        setItems(boards)
                } else {
                    val listCached = Cache.boards[dataKey]

                    if (listCached != null)
                        listCached += boards
                    else
                        (Exception("Broken pagination for key $dataKey, now is ${this@BoardPicker.dataKey}")).recoverable()

                    if (dataKey == this@BoardPicker.dataKey)
                        addItems(boards)
                }
            } else {
                // Failures are shown to the user only if the query has not changed since the
                // request was sent.
                when (response.code) {
                    401 -> {
                        if (dataKey == this@BoardPicker.dataKey)
                            authenticate()
                    }
                    429 -> {
                        if (dataKey == this@BoardPicker.dataKey)
                            context.toastText("${stringOf(R.string.terrible_failure)}\n${stringOf(R.string.please_try_again_soon)}")
                    }
                    else -> {
                        if (dataKey == this@BoardPicker.dataKey)
                            context.showErrorToast()
                    }
                }
            }

            // Runs after both success and failure, so the progress indicator never stays visible.
            hideProgress()
        }
    }
}
