package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.set
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.toProject
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.pdf.R
import com.squareup.picasso.Picasso
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The simple editor: the design's pages ("argProject") as a list of layers, each with its
 * thumbnail, searched by name (SimpleEditorSearch) and reloaded one by one (SimpleEditorEventReload).
 * A row's tap selects its page, a tap on its thumbnail reloads it; the clear button ends the search.
 */
class SimpleEditor : RecyclerScreenFragment<SimpleEditor.Layer>() {
    override val screen: Screen = Screen.SIMPLE_EDITOR

    /** One page of the design as a layer: its number as id, its image's address and cached thumbnail. */
    class Layer(val id: Int, val page: ProjectPage, val name: String) {
        var url: String? = page.url
        var thumbUrl: String? = page.timestampedUrl.takeIf { page.url != null }
        val thumbFile: File get() = File(File(com.dorderio.core.base.appContext.cacheDir, "simpleEditor").apply { mkdirs() }, "$id.png")
    }

    lateinit var project: Project

    /** Every layer of the design; null until the design is read. */
    var layers: List<Layer>? = null

    /** Whether a layer's thumbnail is loading, by its id's hash. */
    val loadingStates = SparseBooleanArray()

    /** Layers the last search found, -1 when it found none. */
    var searchResultCount = 0

    /** Pages the last filter shows, -1 when it shows none. */
    var pagesTotal = 0

    /** Pages whose layers are listed; the page shown, from 0. */
    var loadedCount = 0
    var currentPage = 0

    private var searchJob: Job? = null

    override val layoutId: Int get() = R.layout.fragment_simple_editor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        project = arguments?.toProject() ?: Project()
    }

    override val doInitialRefreshFromNetwork: Boolean get() = false

    override fun getCache(): List<Layer> = layers ?: project.pages.mapIndexed { i, page ->
        Layer(i + 1, page, "${getString(R.string.page)} ${i + 1} · ${page.width.toInt()} × ${page.height.toInt()}")
    }.also { layers = it; loadedCount = it.size }

    override fun getItemLayoutId(viewType: Int) = R.layout.item_layer

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<Layer> = ViewHolder(v)

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        val etSearch = requireView().findViewById<EditText>(R.id.etSearch)
        etSearch.doAfterTextChanged { text ->
            searchJob?.cancel()
            searchJob = lifecycleScope.launch { searchAfterDelay(text?.toString().orEmpty()) }
        }
        requireView().findViewById<View>(R.id.bClearSearch).setOnClickListener(SimpleEditorClearSearchClickListener())
    }

    /** Lists the layers whose name holds [query] (null: the search field's text). */
    fun applyFilter(query: String?) {
        val q = (query ?: view?.findViewById<EditText>(R.id.etSearch)?.text?.toString()).orEmpty().trim()
        val found = getCache().filter { q.isEmpty() || it.name.contains(q, ignoreCase = true) }
        searchResultCount = if (found.isEmpty()) -1 else found.size
        pagesTotal = if (found.isEmpty()) -1 else found.size
        setItems(found)
        if (found.isEmpty()) showMessage(1 + currentPage, R.string.no_results)
    }

    /** Shows the text [resId] where the list is empty, the list scrolled to [page]. */
    fun showMessage(page: Int, resId: Int) {
        getTvEmpty().run { setText(resId); visibility = View.VISIBLE }
        if (page - 1 in items.indices) recyclerView.scrollToPosition(page - 1)
    }

    /** Reads the design again and hands [layer], with its page's new image, to [callback]. */
    fun reloadThumbnail(layer: Layer, callback: (Layer) -> Unit) {
        val a = activity ?: return
        loadingStates[layer.id.hashCode()] = true
        project.fetch(a) { fetched ->
            if (fetched != null) project = fetched
            val page = project.pages.getOrNull(layer.id - 1) ?: layer.page
            callback(Layer(layer.id, page, layer.name).also { fresh -> layers = layers?.map { if (it.id == fresh.id) fresh else it } })
        }
    }

    override fun onEventMainThread(event: Event) {
        // The reload of a layer of this editor: its row is shown again.
        if (event.command != "cmdReloadLayer" || event.recipientHash != hashCode()) return
        val index = items.indexOfFirst { it.id == event.number }
        val layer = layers?.firstOrNull { it.id == event.number } ?: return
        if (index >= 0) { items[index] = layer; notifyItemChanged(index) }
    }

    inner class ViewHolder(v: View) : RecyclerViewHolder<Layer>(this, v) {
        private val ivThumbnail: ImageView = v.findViewById(R.id.ivThumbnail)
        private val tvName: TextView = v.findViewById(R.id.tvName)

        override fun bindItem(position: Int, item: Layer) {
            itemView.tag = item
            ivThumbnail.tag = item
            itemView.isSelected = item.id == currentPage + 1
            tvName.text = item.name
            itemView.setOnClickListener(SimpleEditorClickListener())
            ivThumbnail.setOnClickListener(SimpleEditorThumbnailClickListener())
            val thumbnail = item.thumbUrl ?: item.page.url?.let { item.page.timestampedUrl }
            when {
                item.thumbFile.exists() -> Picasso.get().load(item.thumbFile).into(ivThumbnail)
                thumbnail != null -> Picasso.get().load(thumbnail).into(ivThumbnail)
                else -> ivThumbnail.setImageDrawable(null)
            }
        }
    }

    companion object {
        private fun editorOf(view: View): SimpleEditor? = runCatching { FragmentManager.findFragment<SimpleEditor>(view) }.getOrNull()

        /** A row's tap: its page becomes the one shown. */
        @JvmStatic
        fun handleClick(view: View) {
            val editor = editorOf(view) ?: return
            val layer = view.tag as? Layer ?: return
            editor.currentPage = layer.id - 1
            editor.adapter?.notifyDataSetChanged()
        }

        /** A tap on a row's thumbnail: the layer is read again. */
        @JvmStatic
        fun handleThumbnailClick(view: View) {
            val editor = editorOf(view) ?: return
            val layer = view.tag as? Layer ?: return
            editor.lifecycleScope.launch { editor.reloadLayer(Event("cmdLayerChanged", id = layer.id)) }
        }

        /** The search's clear button: the search ends and every layer is listed. */
        @JvmStatic
        fun handleClearSearchClick(view: View) {
            val editor = editorOf(view) ?: return
            editor.view?.findViewById<EditText>(R.id.etSearch)?.text?.clear()
            editor.applyFilter("")
        }
    }
}
