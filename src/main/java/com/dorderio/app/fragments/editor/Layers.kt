package com.dorderio.app.fragments.editor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.Fonts
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.humanReadable
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.useSuspending
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.dorderio.pdf.R
import com.squareup.picasso.Picasso

/**
 * The editor's layers panel: the elements of the page shown, as the editor hands them on
 * ("cmdShowLayers").
 */
class Layers : RecyclerScreenFragment<EditorElement>() {
    /** The elements the editor handed on last. */
    private var layers: List<EditorElement> = emptyList()

    override fun getCache(): List<EditorElement> = layers

    /** The elements whose thumbnail was asked for again: each is asked for once. */
    private val thumbnailsRequested = mutableSetOf<String>()

    override val doInitialRefreshFromNetwork: Boolean get() = false

    override fun getItemLayoutId(viewType: Int) = R.layout.item_layer

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<EditorElement> = ViewHolder(this, v)

    override fun onEventMainThread(event: Event) {
        if (event.command != "cmdShowLayers") return
        layers = (event.data as? List<*>).orEmpty().filterIsInstance<EditorElement>()
        if (view != null) setItems(layers)
    }

    /** A tap on a text layer puts its text up for editing ([EditTextRunnable]). */
    override fun onItemClick(v: View, position: Int) {
        val holder = recyclerView.findContainingViewHolder(v) as? ViewHolder ?: return
        if (holder.editText.visibility != View.VISIBLE) return
        holder.editText.requestFocus()
        v.post { EditTextRunnable(position, holder, this)() }
    }

    class ViewHolder(private val layers: Layers, v: View) : RecyclerViewHolder<EditorElement>(layers, v) {
        val ivThumbnail: ImageView = v.findViewById(R.id.ivThumbnail)
        private val tvName: TextView = v.findViewById(R.id.tvName)

        /** A text layer's text, in its font once loaded ([BindTextTypefaceCallback]); the progress shows meanwhile. */
        val editText: EditText = v.findViewById(R.id.etText)
        val placeholderView: View = v.findViewById(R.id.pbFont)

        init {
            // Done writes the edited text into the selected text element, as the text pull-out does.
            editText.setOnEditorActionListener { _, actionId, _ ->
                (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) Event("cmdTextChanged", editText.text.toString(), flag = true).send() }
            }
        }

        fun currentPosition(): Int = boundPosition() ?: -1

        val bindingPosition: Int get() = currentPosition()

        val imageView: ImageView get() = ivThumbnail

        /** Asks the editor for the layers again, with their thumbnails ("cmdRequestLayers"), once for [item]. */
        fun requestThumbnail(position: Int, item: EditorElement) {
            if (position == bindingPosition && layers.thumbnailsRequested.add(item.id))
                Event("cmdRequestLayers").send()
        }

        /** The element's kind, and its thumbnail: page data decoded and cached, an address loaded, else the cached file. */
        override fun bindItem(position: Int, item: EditorElement) {
            tvName.text = humanReadable(item.type.name)
            editText.visibility = if (item.isEditable()) View.VISIBLE else View.GONE
            placeholderView.visibility = View.GONE
            if (item.isEditable()) {
                editText.setText(item.text)
                editText.typeface = null
                item.textSettings?.let { settings ->
                    placeholderView.visibility = View.VISIBLE
                    Fonts.loadTypeface(itemView.context, settings.fontFamily, settings.fontSettings.style, BindTextTypefaceCallback(this, position))
                }
            }
            val thumbnail = item.thumbUrl
            val thumbFile = EditorElement.thumbFileFor(item.id)
            when {
                thumbnail != null && thumbnail.startsWith("data:") ->
                    layers.recyclerUiScope.launch { bindThumbnail(thumbnail, thumbFile, item, position) }
                thumbnail != null && thumbnail.isHttpUrl() -> Picasso.get().load(thumbnail).into(ivThumbnail, object : com.squareup.picasso.Callback {
                    override fun onSuccess() = Unit
                    override fun onError(e: Exception?) = ThumbnailFailedCallback(position, item)(this@ViewHolder, false)
                })
                else -> {
                    applyThumbnail(position, this, null, item, thumbFile)
                    RequestThumbnailIfNeeded(this, position, item)()
                }
            }
        }

        private suspend fun bindThumbnail(thumbnail: String, thumbFile: File, item: EditorElement, position: Int) {
            try {
                // With no comma, lastIndexOf gives -1, so the whole string is decoded; otherwise
                // everything up to the last comma, such as a data URI header, is dropped.
                val base64prefixLocation = thumbnail.lastIndexOf(',')
                val base64 = thumbnail.substring(base64prefixLocation + 1)

                ErrorReporter.debug("base64 substring: $base64")

                val oneOf64Bits = Base64.decode(base64, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(oneOf64Bits, 0, oneOf64Bits.size)

                // decodeByteArray returns null for bytes that are not an image. Then nothing is
                // cached, but applyThumbnail still receives the null bitmap.
                if (bitmap != null) {
                    // Writes the decoded image to the cache file off the main thread
                    FileOutputStream(thumbFile).useSuspending(ioDispatcher()) { fos ->
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                            // thumbUrl changes only if the PNG was fully written.
                            item.thumbUrl = "<data>"
                    }
                }

                withContext(mainDispatcher()) {
                    applyThumbnail(position, this@ViewHolder, bitmap, item, thumbFile)
                }
            } catch (e: Throwable) {
                // Coroutine cancellation must propagate unchanged; catching it here would report
                // it as a warning and touch views of a cancelled bind.
                if (e is CancellationException)
                    throw e
                ErrorReporter.warning(3, e)

                withContext(mainDispatcher()) {
                    // Only touch the views if this holder still shows the same item
                    if (position == currentPosition()) {
                        // A data URI that failed is marked "failed" and rebound; any other source
                        // just has its image cleared.
                        if (thumbnail.startsWith("data:")) {
                            item.thumbUrl = "failed"
                            rebind(position, item)
                        }
                        else {
                            ivThumbnail.alpha = 1f
                            ivThumbnail.setImageDrawable(null)
                        }
                    }
                }
            }
        }
    }

}

/** Shows [bitmap], else the thumbnail cached in [thumbFile], while [holder] still shows [position]. */
private fun applyThumbnail(position: Int, holder: Layers.ViewHolder, bitmap: Bitmap?, item: EditorElement, thumbFile: File) {
    if (position != holder.currentPosition()) return
    holder.ivThumbnail.alpha = 1f
    holder.ivThumbnail.setImageBitmap(bitmap ?: thumbFile.takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) })
}
