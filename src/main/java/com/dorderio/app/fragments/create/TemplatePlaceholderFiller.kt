package com.dorderio.app.fragments.create

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Event
import com.dorderio.app.model.TemplateAssetType
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.model.TemplatePlaceholdersGroupType
import com.dorderio.app.utilities.pingUntilReady
import com.dorderio.core.base.recycler.FragmentNestedRecycler
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator
import java.io.File

/**
 * Lists one group of a template's placeholders to fill: texts typed in place, images picked from
 * the row's menu, shown once their upload is ready and removed again from the row.
 */
class TemplatePlaceholderFiller(
    fragment: ScreenFragment,
    recyclerView: RecyclerView,
    val groupType: TemplatePlaceholdersGroupType,
    private val initialPlaceholders: List<TemplatePlaceholder>,
    private val eventPrefix: String,
    val pager: View? = null
) : FragmentNestedRecycler<TemplatePlaceholder>(fragment, recyclerView) {
    /** Uploads still being generated: a failed load of one of these is pinged again. */
    val pendingUris = mutableSetOf<String>()
    /** Links being pinged until ready; one leaves once its image loaded. */
    val pingedUris = mutableSetOf<String>()
    val selectedPositions = mutableSetOf<Int>()
    /** The image links the placeholders of this list have taken. */
    internal val usedUrls = mutableSetOf<String>()
    /** While true a row tap selects it instead of opening its menu or removing its image. */
    var selecting = false

    override val placeholders: List<TemplatePlaceholder> get() = items
    override val doInitialRefreshFromNetwork: Boolean get() = false
    override fun loadItems(): List<TemplatePlaceholder> = initialPlaceholders

    val fitCenterCrop: Recycler<TemplatePlaceholder>.(RequestCreator) -> Unit = { it.fit().centerCrop() }

    override fun getItemViewType(itemIndex: Int): Int =
        if (items.getOrNull(itemIndex)?.details?.type == TemplateAssetType.TEXT) TYPE_TEXT else TYPE_IMAGE

    override fun getItemLayoutId(viewType: Int): Int =
        if (viewType == TYPE_TEXT) R.layout.item_template_placeholder_text else R.layout.item_template_placeholder_image

    override fun getViewHolder(v: View, viewType: Int): RecyclerViewHolder<TemplatePlaceholder> =
        if (viewType == TYPE_TEXT) TextPlaceholderViewHolder(v) else ImagePlaceholderViewHolder(v)

    override fun getPlaceholderViewHolder(v: View, viewType: Int): RecyclerViewHolder<TemplatePlaceholder> = getViewHolder(v, viewType)

    fun getEventPrefix(): String = eventPrefix

    fun notifyItemChanged(position: Int) {
        adapter?.notifyItemChanged(positionOf(position))
    }

    /** Takes the row at [position] out of the list. */
    fun deleteItem(position: Int) {
        if (position !in items.indices) return
        items.removeAt(position)
        val shifted = selectedPositions.filter { it != position }.map { if (it > position) it - 1 else it }
        selectedPositions.clear()
        selectedPositions.addAll(shifted)
        adapter?.notifyItemRemoved(positionOf(position))
    }

    /** Offers to pick an image for the empty placeholder at [position]; the host answers the posted request. */
    fun showPlaceholderMenu(anchor: View, position: Int) {
        PopupMenu(anchor.context, anchor).apply {
            menu.add(R.string.choose_image)
            setOnMenuItemClickListener {
                Event("cmdPlaceholderPickImage", "$eventPrefix###$position").post()
                true
            }
        }.show()
    }

    /** A logo just placed is sent to the AI logo screen once its link answers; without a link the row is redrawn. */
    fun updateInLogoAiUploadScreenOrNotifyItemChanged(position: Int, flow: MediaPickingFlow?, item: TemplatePlaceholder) {
        val url = item.url
        if (url == null || flow == MediaPickingFlow.AUTOMATION_AI_LOGO) notifyItemChanged(position)
        else url.pingUntilReady(
            this,
            UpdateInLogoAiUploadScreenUrlCheck(item, url, item.thumbUrl),
            UpdateInLogoAiUploadScreenAfterPing(item, url, item.thumbUrl)
        )
    }

    open inner class PlaceholderView(v: View) : RecyclerViewHolder<TemplatePlaceholder>(this@TemplatePlaceholderFiller, v) {
        private val check: ImageView? = v.findViewById(R.id.check)

        init {
            v.setOnItemClickListener {
                if (selecting) PlaceholderViewSelectionToggle(this@TemplatePlaceholderFiller, this)(it)
                else PlaceholderViewAction(this@TemplatePlaceholderFiller, this)(it)
            }
        }

        fun setChecked(checked: Boolean) {
            check?.visibility = if (checked) View.VISIBLE else View.GONE
        }

        override fun bindItem(position: Int, item: TemplatePlaceholder) {
            setChecked(position in selectedPositions)
        }
    }

    inner class ImagePlaceholderViewHolder(v: View) : PlaceholderView(v) {
        val imageView: ImageView = v.findViewById(R.id.image)
        val tagPlaceholder: ImageView = v.findViewById(R.id.tagPlaceholder)
        private val label: TextView = v.findViewById(R.id.label)

        override fun bindItem(position: Int, item: TemplatePlaceholder) {
            super.bindItem(position, item)
            label.text = item.details.label
            val uri = item.thumbUrl ?: item.url
            val localPath = item.localPath
            when {
                uri != null -> loadImage(
                    uri, tagPlaceholder, onLoad = fitCenterCrop,
                    onResult = ImagePlaceholderLoadListener(this@TemplatePlaceholderFiller, uri, position, item, this, fitCenterCrop)::onImageLoaded
                )
                localPath != null -> loadFileWithView(File(localPath), tagPlaceholder, modification = fitCenterCrop)
                else -> tagPlaceholder.setImageDrawable(null)
            }
        }
    }

    inner class TextPlaceholderViewHolder(v: View) : RecyclerViewHolder<TemplatePlaceholder>(this@TemplatePlaceholderFiller, v) {
        private val input: EditText = v.findViewById(R.id.input)
        private val counter: TextView = v.findViewById(R.id.counter)

        init {
            input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) TextPlaceholderOnTextChanged(this@TextPlaceholderViewHolder, this@TemplatePlaceholderFiller)(s, start, before, count)
                }
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) TextPlaceholderAfterTextChanged(this@TextPlaceholderViewHolder, this@TemplatePlaceholderFiller)(s)
                }
            })
        }

        fun positionOrNull(): Int? = boundPosition()

        /** Counts the typed characters against the placeholder's limit, when it has one. */
        fun onPlaceholderTextChanged(item: TemplatePlaceholder, s: CharSequence) {
            val max = item.details.maxLength
            counter.visibility = if (max != null) View.VISIBLE else View.GONE
            if (max != null) counter.text = "${s.length}/$max"
        }

        override fun bindItem(position: Int, item: TemplatePlaceholder) {
            input.hint = item.details.label
            input.setText(item.value)
        }
    }

    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_TEXT = 1
    }
}

/** Loads [url] into [view], shaped by [onLoad], then tells [onResult] whether it loaded. */
fun <T> RecyclerViewHolder<T>.loadImage(
    url: String?, view: ImageView,
    onLoad: (Recycler<T>.(RequestCreator) -> Unit)? = null,
    onResult: (RecyclerViewHolder<T>.(Boolean) -> Unit)? = null
) = loadUriWithView(url, view, modification = onLoad, callback = onResult)

internal fun getUsedUrls(filler: TemplatePlaceholderFiller): MutableSet<String> = filler.usedUrls

internal fun getGroupType(filler: TemplatePlaceholderFiller): TemplatePlaceholdersGroupType = filler.groupType

/** Loads the placeholder's original image into the row; if that fails too the upload is dropped with its row. */
internal fun loadOriginal(
    item: TemplatePlaceholder,
    holder: RecyclerViewHolder<TemplatePlaceholder>,
    filler: TemplatePlaceholderFiller,
    position: Int
) {
    val view = (holder as? TemplatePlaceholderFiller.ImagePlaceholderViewHolder)?.tagPlaceholder ?: return
    holder.loadImage(item.url, view, onLoad = filler.fitCenterCrop, onResult = ImagePlaceholderFailureListener(item, filler, position)::onLoadFailed)
}

/** Keeps pinging only while the row still shows [position]. */
class PingCycleStart(private val position: Int) : suspend (RecyclerViewHolder<TemplatePlaceholder>, String) -> Boolean {
    override suspend fun invoke(holder: RecyclerViewHolder<TemplatePlaceholder>, uri: String): Boolean = holder.itemPosition == position
}

/** Hands a finished ping to [LoadAfterPing]. */
class PingResultCallback(
    position: Int,
    uri: String,
    viewHolder: TemplatePlaceholderFiller.ImagePlaceholderViewHolder,
    fitCenterCrop: Recycler<TemplatePlaceholder>.(RequestCreator) -> Unit,
    filler: TemplatePlaceholderFiller
) : suspend (RecyclerViewHolder<TemplatePlaceholder>, Boolean) -> Unit {
    private val loadAfterPing = LoadAfterPing(position, uri, viewHolder, fitCenterCrop, filler)

    override suspend fun invoke(holder: RecyclerViewHolder<TemplatePlaceholder>, success: Boolean) = loadAfterPing.onPing(holder, success)
}
