/*
 * Shows a fixed list of text or image options taken from the fragment arguments, and sends a
 * "cmdElementSelected" event with the chosen item, closing the picker. onCreate reads the content
 * type and options, getCache turns them into list items, and the view holders render them. Image
 * loads write each source's drawable size back into it. For a video whose size is still loading,
 * the tap is held in selectPositionOnLoadImage and the load callback completes the selection.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.app.model.Size
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.argIndex
import com.dorderio.core.util.args
import com.dorderio.core.util.bind
import com.dorderio.core.util.fitForRecycler
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.typeToken
import com.dorderio.core.util.withPlaceholder
import com.dorderio.pdf.R
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class RestrictedPicker : RecyclerScreenFragment<String>() {

    override val screen = Screen.RESTRICTED_PICKER

    private var type = RestrictedContentType.text

    private var sources = listOf<EditorElement.Source>()

    private var options = listOf<String>()

    /**
     * A value of -1 means no selection is pending; any other value is the position to select once
     * its image load finishes.
     */
    private var selectPositionOnLoadImage = -1

    /**
     * Positions whose image load has started but whose callback has not yet run; onItemClick
     * checks it to decide whether to defer a video selection.
     */
    private val loadingImageForPositions: MutableSet<Int> = Collections.newSetFromMap(ConcurrentHashMap())

    override val useStaggeredGrid: Boolean
        get() = type == RestrictedContentType.image || type == RestrictedContentType.video

    override fun onItemClick(v: View, position: Int) {
        val source = sources.getOrNull(position)

        // Without a known size the selection waits until the thumbnail has loaded
        if (type == RestrictedContentType.video && source != null && source.size == null && position in loadingImageForPositions)
            // The load callback in ImageOptionViewHolder later sees this position and calls
            // selectElement.
            selectPositionOnLoadImage = position
        else {
            // Clearing the pending position stops a load that finishes later for an earlier tap
            // from selecting a second time.
            selectPositionOnLoadImage = -1
            selectElement(position, source)
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_static_list

    override fun getItemLayoutId(viewType: Int): Int = when (type) {
        RestrictedContentType.text -> R.layout.item_text_option
        else -> R.layout.item_image_option
    }

    override fun onCreateView(state: Bundle?) {
        super.onCreateView(state)

        with(recyclerView) {
            val p = dpToPx(4)
            setPadding(p, p, p, p)
        }

        // With no options there is nothing to pick, so the picker closes itself after 100 ms.
        if (options.isEmpty()) {
            runDelayed(100L) {
                close()
            }
        }
    }

    override fun createViewHolder(v: View, viewType: Int) = when (type) {
        RestrictedContentType.text -> TextOptionViewHolder(v)
        else -> ImageOptionViewHolder(v)
    }

    override val doInitialRefreshFromNetwork: Boolean
        get() = false

    override val spanCount: Int
        get() = when (type) {
            RestrictedContentType.text -> 1
            // For example, a phone screen 1080 px wide gives 1080 / 100 = 10 columns; there is
            // never less than 1 column.
            RestrictedContentType.logo, RestrictedContentType.icon ->
                (screenSize.x / if (isTablet) 120 else 100).coerceAtLeast(1)
            else ->
                if (isLargeTablet)
                    if (isLandscape) 9 else 6
                else if (isTablet)
                    if (isLandscape) 6 else 4
                else
                    if (isLandscape) 3 else 2
        }

    override fun refreshFromNetwork() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The argument index is used as the enum ordinal; an index outside the enum's range
        // throws.
        type = RestrictedContentType.values()[argIndex()]
        val extras = args()

        // If the JSON cannot be read into sources, the empty default list is kept.
        sources = extras.fromJson("argOptions", typeToken<List<EditorElement.Source>>()) ?: sources

        // Without parsed sources the options are passed as a plain string array
        options = if (sources.isNotEmpty())
            sources.map { it.content }
        else
            args().getStringArray("argOptions")!!.toList()
    }

    override fun getCache(): List<String> {
        return when (type) {
            RestrictedContentType.logo, RestrictedContentType.icon -> options.map {
                // An option starting with '{' is parsed as a JSON object, and its "thumb_src"
                // field becomes the shown item.
                if (it.startsWith('{'))
                    JSONObject(it).optString("thumb_src")
                else
                    it
            }
            else -> options
        }
    }

    inner class TextOptionViewHolder(v: View) : ItemViewHolder(v) {
        private val tvLabel: TextView by bind(R.id.tvLabel)

        override fun bind(position: Int, item: String) {
            tvLabel.text = item
        }
    }

    inner class ImageOptionViewHolder(v: View) : ItemViewHolder(v) {
        private val ivImage: ImageView by bind(R.id.ivImage)

        override fun bind(position: Int, item: String) {
            ifStillBound(position) {
                loadingImageForPositions.add(position)

                loadUriWithView(item, ivImage, modification = {
                    it.withPlaceholder(R.drawable.empty_cover).fitForRecycler(this, sizeCoverIncrement = dpToPx(8))
                }) { success ->
                    if (success) {
                        val source = sources.getOrNull(position)

                        if (source != null) {
                            // The loaded drawable's intrinsic size is stored on the source, so a
                            // later selection carries it. An existing Size is updated in place;
                            // otherwise a new one is created.
                            val w = ivImage.drawable.intrinsicWidth
                            val h = ivImage.drawable.intrinsicHeight

                            source.size?.apply {
                                width = w.toFloat()
                                height = h.toFloat()
                            } ?: run { source.size = Size(w, h) }

                            if (position == selectPositionOnLoadImage)
                                selectElement(position, source)
                        }
                    } else if (position == selectPositionOnLoadImage)
                        selectElement(position)

                    // Removed after either outcome, so later taps on this position select at once.
                    loadingImageForPositions.remove(position)
                }
            }
        }
    }

    private fun selectElement(position: Int, source: EditorElement.Source? = sources.getOrNull(position)) {
        close()

        // The item comes from getCache, so for logos and icons it is the thumbnail value, not the
        // raw JSON option.
        val selectedElement = items[position]

        // Videos are never vector. Other types read "is_vector" from JSON options, and plain
        // string options count as not vector.
        val isVector = if (type == RestrictedContentType.video)
            false
        else {
            options[position].run {
                if (startsWith('{'))
                    JSONObject(this).optBoolean("is_vector")
                else
                    false
            }
        }

        Event("cmdElementSelected", selectedElement, type = type, source = source, isVector = isVector)
            .send()
    }
}
