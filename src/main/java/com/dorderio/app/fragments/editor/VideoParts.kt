package com.dorderio.app.fragments.editor

import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.showEditTextDialogResources
import com.dorderio.pdf.R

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

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<VideoPart> = ViewHolder(v)

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val tvName: TextView = v.findViewById(R.id.tvName)
        private val tvDuration: TextView = v.findViewById(R.id.tvDuration)

        override fun bind(position: Int, item: VideoPart) {
            itemView.isSelected = position == selectedPosition
            tvName.setText(item.type.getTitleRes())
            tvDuration.text = getString(R.string.duration_seconds, item.duration / 1000)
        }
    }
}
