package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.promptSignIn
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.alert
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.showEditTextDialogResources
import com.dorderio.pdf.R
import android.widget.ImageView
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.core.base.recycler.Recycler
import com.google.android.material.snackbar.Snackbar
import com.dorderio.core.util.showSnackbar
import com.squareup.picasso.RequestCreator
import org.json.JSONArray
import org.json.JSONObject

/**
 * A brand kit page listing one kind of asset ([assetType]) of the kit [brandKitContext] names: the
 * items of the current folder, fetched from the server and cached in the context, an add row that
 * starts the upload of a new one, and the upload's result added to the server and the list.
 */
abstract class BrandKitElements<T : BrandKitItem> : RecyclerScreenFragment<T>() {
    abstract val assetType: BrandKitAssetType

    val repository get() = Dorderio.repository

    /** The picker flows whose uploads this page takes. */
    open val mediaPickingFlows: List<MediaPickingFlow> = emptyList()

    override val useStaggeredGrid = false

    var brandKitContext = BrandKitContext.MANAGE_USER_ASSETS

    /** The folder shown (0 = the top level). */
    var currentFolderId = 0L

    /** Items are edited here rather than picked. */
    val editMode: Boolean get() = brandKitContext.isManagement() || brandKitContext.usesPrimaryBackground()

    /** A brand kit feature ([name], e.g. "icon_add") is on unless the app's remote settings turn it off ("brand_kit"). */
    fun isFlagEnabled(name: String): Boolean = Dorderio.remoteConfig()?.optJSONObject("brand_kit")?.optBoolean(name, true) ?: true

    /** The editor's panels show no header rows. */
    fun hidesHeader() = brandKitContext.isEditorContext()

    var searchQuery = ""
    fun isSearching() = searchQuery.isNotEmpty()

    /** [text] matches the search query. */
    fun matchesSearchQuery(text: String) = com.dorderio.core.view.SearchMatcher.matches(text, searchQuery, false)

    /** The rows before the items: the add row. */
    open val itemsOffset: Int get() = if (editMode) 1 else 0
    override val headerCount: Int get() = itemsOffset

    override fun getHeaderViewType(position: Int) = addViewType()
    open fun addViewType(): Int = -4

    open val emptyItemLayoutId: Int get() = R.layout.item_brand_kit_image_add

    abstract fun parseItem(joItem: JSONObject): T
    abstract fun createItem(type: String): T
    abstract fun copyItem(item: T): T

    open fun getCachedItems(folderId: Long): MutableList<T>? = null
    open fun setCachedItems(folderId: Long, value: MutableList<T>?) { }

    open val T.offerCreatingDesign: Boolean get() = false
    open val T.offerBackgroundRemoval: Boolean get() = false
    open fun removeBackground(item: T) { }

    open fun useItem(item: T) { }

    /** A tap on an item's row uses the item. */
    override fun onItemClick(v: View, position: Int) {
        items.getOrNull(position)?.let { useItem(it) }
    }

    /** Hands [item] to the screen that asked for one ([flow]) and closes this one. */
    fun pickItem(item: BrandKitItem, flow: MediaPickingFlow) {
        Event("cmdBrandKitElementSelected", bk = item, bkContext = brandKitContext, mediaPickingFlow = flow).send()
        activity?.finish()
    }

    /** Starts adding an item: [type] is the add row's, [elementType] the kind of asset. */
    open fun showAddMenu(type: String = "ADD", elementType: BrandKitAssetType = assetType) { }

    /** A file picked and uploaded in one of [mediaPickingFlows] becomes an item. */
    open fun onPhotoUploaded(photo: Media, mediaPickingFlow: MediaPickingFlow) { }

    /** A file uploaded for this page's kit in one of its flows is added to it. */
    override fun onEventMainThread(event: Event) {
        // The picker's pages post their pick as "cmdMediaSelected"; a device file is
        // uploaded first (EditorUploader), an online one (an AI image) is the upload itself, as PlaceholderImageAssetSetup does.
        if (event.command == "cmdMediaSelected" && event.payload == brandKitContext && event.mediaPickingFlow in mediaPickingFlows) {
            if (event.media!!.isUploadable) (activity as? androidx.fragment.app.FragmentActivity)?.let { EditorUploader(it, listOf(event.media), EditorUploader.PhotoResizingLogic.Original, null, event.mediaPickingFlow!!, brandKitContext).upload() }
            else Event("cmdPhotoUploaded", payload = brandKitContext, media = event.media, mediaPickingFlow = event.mediaPickingFlow).send()
        }
        if (event.command == "cmdPhotoUploaded" && event.payload == brandKitContext && event.mediaPickingFlow in mediaPickingFlows) {
            progressContainer?.visibility = View.GONE
            onPhotoUploaded(event.media!!, event.mediaPickingFlow!!)
        }
    }

    /** Adding needs a signed-in user: else a message says why and false is returned. */
    fun checkCanAdd(): Boolean {
        if (!isSignedIn) promptSignIn()
        return isSignedIn
    }

    /** Stores this new item on the server ([setup] before, [apply] to fill it) and lists it first. */
    fun T.add(setup: T.() -> Unit = {}, apply: T.() -> Unit) {
        val item = this
        item.setup()
        item.apply()
        item.folderId = currentFolderId
        lifecycleScope.launchSafely {
            val result = Dorderio.repository.execute<JSONObject>(assetType.apiPath(brandKitContext.isCompany), item.toJson().toRequestBody())
            val saved = result.data?.let { parseItem(it) }
            if (saved == null) {
                onActionFailed(false)
                return@launchSafely
            }
            getCachedItems(currentFolderId)?.add(0, saved)
            addItems(0, listOf(saved))
        }
    }

    /** Saves the change [apply] makes to this item on the server, then shows it; a failed save reloads the list. */
    fun T.update(apply: T.() -> Unit) {
        val item = this
        item.apply()
        items.indexOf(item).takeIf { it > -1 }?.let { notifyItemChanged(it) }
        lifecycleScope.launchSafely {
            val result = Dorderio.repository.execute<JSONObject>(
                "${assetType.apiPath(brandKitContext.isCompany)}/${item.id}", item.toJson().toRequestBody(), method = MethodType.PATCH
            )
            if (result.data == null) {
                onActionFailed(true)
                reload()
            }
        }
    }

    /** Takes [item] off the list and its folder's cache; returns it, or null if it wasn't listed. */
    open fun remove(item: T): T? {
        getCachedItems(item.folderId)?.removeAll(RemoveSameIdPredicate(item))
        val i = items.indexOfFirst { it.sameIdAs(item) }.takeIf { it > -1 } ?: return null
        val removed = items.removeAt(i)
        notifyItemRemoved(i)
        refreshState(0)
        return removed
    }

    /** Deletes [item] on the server, then from the list; gone already (404) counts as deleted. */
    fun removeItem(item: T) {
        lifecycleScope.launchSafely {
            val result = Dorderio.repository.execute<JSONObject>(
                "${assetType.apiPath(brandKitContext.isCompany)}/${item.id}", method = MethodType.DELETE
            )
            onRemoveResponse(item, result)
        }
    }

    /** Asks for a new name of the item at [i] and saves it; an unchanged name is left alone. */
    fun editName(item: T, i: Int) {
        showEditTextDialogResources(if (item.name.isEmpty()) R.string.add_name else R.string.edit_name, R.string.name, currentValue = item.name) { newName ->
            BrandKitElementsApplyName(item, recyclerView.findViewHolderForAdapterPosition(i + headerCount) as? BrandKitElements<T>.NamedElementViewHolder, this)(newName)
        }
    }

    /** Stores [newName] of the section [item], whose row [viewHolder] shows progress meanwhile; the screen's empty text comes back after it. */
    fun renameSection(item: T, viewHolder: NamedElementViewHolder?, newName: String) {
        viewHolder?.setLoading(true)
        lifecycleScope.launchSafely {
            val renamed = copyItem(item).apply { name = newName }
            val result = Dorderio.repository.execute<JSONObject>(
                "${assetType.apiPath(brandKitContext.isCompany)}/${item.id}", renamed.toJson().toRequestBody(), method = MethodType.PATCH
            )
            if (result.data != null) {
                item.name = newName
                items.indexOf(item).takeIf { it > -1 }?.let { notifyItemChanged(it) }
            } else onActionFailed(true)
            viewHolder?.setLoading(false)
            com.dorderio.core.base.recycler.RecyclerScreen.RecyclerScreenDefaults.updateEmptyText(this@BrandKitElements)
        }
    }

    /** The menu of the item at [i] (its row's more button): rename, or remove once confirmed. */
    open fun showItemMenu(v: View, i: Int) {
        val item = items.getOrNull(i) ?: return
        val activity = activity ?: return
        com.dorderio.core.view.PopupMenu(activity, v, android.view.Gravity.END).apply {
            withTitles(R.id.edit_name to if (item.name.isEmpty()) R.string.add_name else R.string.edit_name, R.id.delete to R.string.remove)
                .inflate(R.menu.brand_kit_element)
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.edit_name -> editName(item, i)
                    R.id.delete -> activity.alert(R.string.remove) { configureAlert(item, this) }.showDialog()
                }
                true
            }
        }.show()
    }

    /** Shows the message [message] over the page in [color] for a Snackbar [duration], with a button [buttonTextResId] that closes it. */
    fun showSnackbar(@androidx.annotation.StringRes message: Int, duration: Int, color: Int, buttonTextResId: Int) =
        showSnackbar(getString(message), duration, color, getString(buttonTextResId)) { }

    /** Tells the user an action failed, [network] giving the network as the cause. */
    fun onActionFailed(network: Boolean) {
        context?.let { Toast.makeText(it, R.string.something_went_wrong, Toast.LENGTH_SHORT).show() }
    }

    fun showError() = onActionFailed(true)

    /** Redraws the list. */
    fun refreshAdapter() = notifyDataSetChanged()

    /** Ends the refresh; [failed] says so to the user. */
    fun stopRefreshing(failed: Boolean) {
        stopRefreshing()
        if (failed) onActionFailed(true)
    }

    /** The folder whose list [addItem] fills: the one shown. */
    var shownFolderId: Long
        get() = currentFolderId
        set(value) { currentFolderId = value }

    /** The cached list of the folder [folderId]. */
    fun itemsOfFolder(folderId: Long): MutableList<T>? = getCachedItems(folderId)

    /** Adds [item] to the list; [cached] also to the cached list of the folder shown ([shownFolderId]). */
    fun addItem(item: T, cached: Boolean) {
        items.add(item)
        if (cached) itemsOfFolder(shownFolderId)?.add(item)
    }

    /** The list changed: its empty state follows. */
    fun onItemsChanged() = refreshState(0)

    /** Shows the empty state ([empty]) or the list. */
    fun setEmptyState(empty: Boolean) = if (empty) showEmptyState() else refreshState(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            if (args.containsKey("argBrandKitContext")) brandKitContext = BrandKitContext.values()[args.getInt("argBrandKitContext")]
            currentFolderId = args.getLong("argFolderId", 0L)
            searchQuery = args.getString("search_query").orEmpty()
        }
    }

    override fun getCache(): List<T>? = getCachedItems(currentFolderId)

    /** Lists the folder's items from the server and caches them. */
    override fun refreshFromNetwork() {
        recyclerUiScope.launchSafely {
            startRefreshing()
            val result = Dorderio.repository.execute<JSONArray>(assetType.apiPath(brandKitContext.isCompany))
            val ja = result.data
            if (ja != null) {
                val list = (0 until ja.length()).mapNotNull { i ->
                    val jo = ja.getJSONObject(i)
                    try {
                        parseItem(jo).takeIf { it.folderId == currentFolderId }
                    } catch (e: Throwable) {
                        BrandKitContext.handleParseError(jo, e)
                        null
                    }
                }.toMutableList()
                setCachedItems(currentFolderId, list)
                setItems(list)
            } else if (!itemsLoaded) setItems(null)
            stopRefreshing()
        }
    }

    /** Shows the folder's items: anew from the server when [refresh], else from the cache. */
    suspend fun loadItems(refresh: Boolean) = if (refresh) refreshFromNetwork() else refreshFromCache()

    override fun getItemLayoutId(viewType: Int): Int = getLayoutIdForType(viewType)

    open fun getLayoutIdForType(viewType: Int): Int = if (viewType <= -4) emptyItemLayoutId else R.layout.item_brand_kit_image

    override fun getItemViewType(itemIndex: Int): Int = 0

    open fun createFragmentViewHolder(v: View, viewType: Int): RecyclerScreenFragment<T>.FragmentViewHolder = FragmentViewHolder(v)

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> =
        if (viewType < 0) createFragmentViewHolder(v, viewType) else NamedElementViewHolder(v)

    /** An item's row: its name, where the layout shows one; a click uses the item. */
    open inner class NamedElementViewHolder(v: View) : ItemViewHolder(v) {
        private val tvName: TextView? = v.findViewById(R.id.tvName)

        init {
            v.setOnItemClickListener { position -> onItemClick(v, position) }
            v.findViewById<View>(R.id.bMore)?.setOnClickListener { showItemMenu(it, itemPosition) }
        }

        override fun bind(position: Int, item: T) {
            tvName?.text = item.name
        }

        /** Shows the row's own progress (where its layout has one) while a change of its item runs. */
        fun setLoading(loading: Boolean) {
            itemView.findViewById<View>(R.id.progressBar)?.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    /** An item's row that shows its own progress while a change of the item runs. */
    open inner class ElementViewHolder(v: View) : NamedElementViewHolder(v) {
        fun showProgress(show: Boolean) {
            itemView.findViewById<View>(R.id.progressBar)?.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /** A section's title row. */
    inner class HeaderViewHolder(v: View, title: String) : FragmentViewHolder(v) {
        init {
            v.findViewById<TextView>(R.id.tvTitle)?.text = title
        }
    }

    /** Shows [resId]'s text in a bar over the list, in [color]. */
    fun showMessage(resId: Int, color: Int) {
        toolbarActivity?.showMessage(getString(resId), Snackbar.LENGTH_LONG, color)
    }

    /** The path (under the API host) that removes an image's background. */
    val removeBackgroundEndpoint = "images/remove-background"

    /** A request body to add an action's fields to. */
    fun baseRequestJson(): JSONObject = newJsonObject()

    val progressBar: ProgressBar? get() = view?.findViewById(R.id.progressBar)
    val progressContainer: View? get() = view?.findViewById(R.id.progressContainer)
}

/** Loads [url] into [view] of the row [target], then calls [callback] on it with the outcome. */
fun <T, C : RecyclerViewHolder<T>> Recycler<T>.loadImage(
    url: String?, view: ImageView, target: C,
    modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
    callback: (C.(success: Boolean) -> Unit)? = null
) = loadUriWithViewForCaller(url, view, null, null, target, modification, callback)

/**
 * Sizes the image of [size] to the width of one of [recycler]'s columns less [horizontalPadding] on
 * each side, keeping its ratio; a [background] load has no size yet to show and is only fitted.
 */
fun RequestCreator.resizeTo(size: Size, recycler: Recycler<*>, horizontalPadding: Int = 0, background: Boolean = true): RequestCreator {
    val width = recycler.recyclerView.width / recycler.spanCount.coerceAtLeast(1) - 2 * horizontalPadding
    if (width <= 0 || size.width <= 0f) return this
    return if (background) resize(width, 0).onlyScaleDown() else resize(width, (width * size.height / size.width).toInt())
}
