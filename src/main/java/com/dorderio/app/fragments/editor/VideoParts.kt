package com.dorderio.app.fragments.editor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.core.base.dp
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.showEditTextDialogResources
import com.dorderio.pdf.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * The video editor's segments panel (Screen.PULL_OUT_PART_ORDER): the parts of the video project
 * named by "argProjectId", each with its type and duration. A tap edits a part's duration
 * ([VideoPartDurationInput]), a long tap asks to delete it ([VideoPartsOnConfirmDelete]).
 */
class VideoParts : RecyclerScreenFragment<VideoPart>() {
    override val screen = Screen.PULL_OUT_PART_ORDER

    /** The project as this panel edits it, loaded once from the stored projects. */
    val project: VideoProject by lazy {
        VideoProject.projects().first { it.projectId == arguments?.getString("argProjectId") }
    }

    fun videoProject(): VideoProject = project

    /** The index in the project's parts of this list's first part: the audio parts come before it. */
    fun offset(): Int = project.parts.indexOfFirst { it.type != VideoPart.Type.AUDIO }.coerceAtLeast(0)

    override fun getCache(): List<VideoPart> = project.videoParts()

    override fun refreshFromNetwork() = setItems(getCache())

    /** Where in this list a picked media goes as a new part; negative: at the end of the project. */
    var insertPosition = -1

    /** Puts [part] in the place of the listed part matching [predicate], which leaves the project; false if none matches. */
    fun replacePart(part: VideoPart, predicate: (VideoPart) -> Boolean): Boolean {
        val index = items.indexOfFirst(predicate)
        if (index < 0) return false
        project.removePart(project.parts.indexOf(items[index]))
        setItems(getCache())
        return true
    }

    /** Stores the project changed by a [replace] (a replaced part), then runs [callback]. */
    fun launchUpdate(replace: Boolean, callback: suspend () -> Unit) = lifecycleScope.launchSafely {
        project.notifyChanged(replace)
        callback()
    }

    /** The rows the list shows before the parts. */
    val injected: Int get() = headerCount

    /** The panel is still shown, so its list is worth refreshing. */
    fun shouldRefresh(): Boolean = isAdded && view != null

    /** The list position of the part selected (shown selected), or null. */
    var selectedPosition: Int? = null

    /** Selects the part at list position [position] (null: none) and redraws the rows. */
    fun selectPart(position: Int?) {
        selectedPosition = position
        adapter?.notifyDataSetChanged()
    }

    /** Redraws the rows, whose buttons follow the parts. */
    fun refreshPartButtons() = adapter?.notifyDataSetChanged()

    /** Redraws [part]'s row. */
    fun updateItem(part: VideoPart) {
        val index = items.indexOf(part)
        if (index >= 0) adapter?.notifyItemChanged(positionOf(index))
    }

    override fun onItemClick(v: View, position: Int) {
        val part = items[getItemIndex(position)]
        showEditTextDialogResources(
            R.string.manage_segments, R.string.duration_in_seconds,
            currentValue = (part.duration / 1000).toString(),
            init = { setupDurationInput(this) },
            onSubmit = VideoPartDurationInput(part, this)
        )
    }

    override fun onItemLongClick(v: View, position: Int) {
        val index = getItemIndex(position)
        context?.alertCompat(R.string.delete_segment) {
            positiveButton(R.string.delete) {
                VideoPartsOnConfirmDelete(this@VideoParts, index).onConfirmDelete(it)
                setItems(getCache())
            }
            negativeButton(android.R.string.cancel, VideoPartsOnCancelDelete.onCancel)
        }?.show()
    }

    override fun getItemLayoutId(viewType: Int) = R.layout.item_video_part

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<VideoPart> = VideoOrImageViewHolder(v)

    /** The bounds a part's picture is fitted into in its row. */
    val canvasSize: Size get() = Size(dp(64), dp(64))

    /** The long-press-to-reorder hint is still to be shown (once, when a row is fully in view). */
    var showVideoOrderShowcase = true

    fun isShowcaseReady(): Boolean = isResumed

    val firstCompletelyVisiblePosition: Int
        get() = (layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
    val lastCompletelyVisiblePosition: Int
        get() = (layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)?.findLastCompletelyVisibleItemPosition() ?: -1

    /** The adapter position of list [position] as the layout manager counts it. */
    fun absolutePosition(position: Int): Int = position

    /** Loads the picture [resId] into [view], as [configureRequest] sizes it; [onImageLoaded] gets whether it loaded. */
    fun loadImage(resId: Int, view: ImageView, scope: CoroutineScope, configureRequest: (Recycler<VideoPart>, RequestCreator) -> Unit,
                  onImageLoaded: (CoroutineScope, Boolean) -> Unit) =
        Picasso.get().load(resId).also { configureRequest(this, it) }.into(view, object : Callback {
            override fun onSuccess() = onImageLoaded(scope, true)
            override fun onError(e: Exception?) = onImageLoaded(scope, false)
        })

    /** Loads the part's picture into its row ([VideoOrImageViewHolderBindLoad]), once its file was checked. */
    fun bindItemUi(file: File?, item: VideoPart, holder: VideoOrImageViewHolder, parts: VideoParts, scope: CoroutineScope, position: Int) =
        VideoOrImageViewHolderBindLoad(file, item, holder, parts, scope, position)()

    /** A part's row: its picture (a video's frame, an image, or the empty cover), type and duration. */
    inner class VideoOrImageViewHolder(v: View) : ItemViewHolder(v) {
        val cropView: ImageView = v.findViewById(R.id.ivCrop)
        private val tvName: TextView = v.findViewById(R.id.tvName)
        private val tvDuration: TextView = v.findViewById(R.id.tvDuration)

        /** Runs [block] if this row still shows list [position]. */
        fun runAtPosition(position: Int, block: () -> Unit) {
            if (boundPosition() == position) block()
        }

        fun loadVideo(url: String, view: ImageView, previousFrame: Long, configureRequest: (Recycler<VideoPart>, RequestCreator) -> Unit) =
            loadVideoThumbnail(url, view, previousFrame, modification = configureRequest)

        fun loadFile(file: File, view: ImageView, configureRequest: (Recycler<VideoPart>, RequestCreator) -> Unit) =
            loadFile(file, view, modification = configureRequest)

        override fun bind(position: Int, item: VideoPart) {
            itemView.isSelected = position == selectedPosition
            tvName.setText(item.type.getTitleRes())
            tvDuration.text = getString(R.string.duration_seconds, item.duration / 1000)
            cropView.setImageDrawable(null)
            cropView.clearColorFilter()
            recyclerUiScope.launch { bindExistingFile(item, this@VideoOrImageViewHolder, position, this@VideoParts) }
        }
    }
}
