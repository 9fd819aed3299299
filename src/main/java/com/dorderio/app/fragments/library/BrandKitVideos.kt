package com.dorderio.app.fragments.library

import android.view.View
import android.widget.ImageView
import com.dorderio.app.Screen
import com.dorderio.app.model.BrandKitVideo
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.pdf.R
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.saveToBrandKit
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.newIntentForClass
import org.json.JSONObject

/**
 * The brand kit's videos (the videos page of the brand assets): the kit's videos, each shown by its
 * thumbnail and name, renamed or removed from its menu. Making a video (the video editor) is not
 * part of this build, so the page offers no add row.
 */
class BrandKitVideos : BrandKitElements<BrandKitVideo>() {
    override val screen = Screen.BRAND_KIT_VIDEOS
    override val assetType: BrandKitAssetType = BrandKitAssetType.VIDEO
    override val useStaggeredGrid = true
    override val itemsOffset: Int get() = 0

    override fun getCachedItems(folderId: Long): MutableList<BrandKitVideo>? = brandKitContext.videosMap[folderId]

    override fun setCachedItems(folderId: Long, value: MutableList<BrandKitVideo>?) {
        value?.let { brandKitContext.videosMap[folderId] = it }
    }

    /** An add request from the brand assets ("cmdAddVideo") goes on as [onEventMainThreadAction] decides. */
    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        if (event.command == "cmdAddVideo") lifecycleScope.launchSafely { onEventMainThreadAction(event) }
    }

    /** Adds a device video to the kit's open folder through the video picker; [type] is the part asked for. */
    fun addVideo(type: VideoPart.Type?) {
        startActivity(requireActivity().newIntentForClass(VideoPickerActivity::class.java, "argMediaPickingFlow" to "LIBRARY_VIDEO",
            "argBrandKitContext" to brandKitContext.ordinal, "argFolderId" to currentFolderId))
    }

    /** Adds the video [project] to the kit's folder [folderId]: its export goes to the kit ([saveToBrandKit]). */
    fun addVideoProject(project: VideoProject, folderId: Long) {
        lifecycleScope.launchSafely { requireContext().saveToBrandKit(project, false, folderId, brandKitContext, false, false) }
    }

    /** The activity's progress while a picked video is imported ([MediaSelectionCallback]). */
    fun setProgressVisibility(visibility: Int) {
        toolbarActivity?.setProgressVisibility(visibility)
    }

    override fun parseItem(joItem: JSONObject) = BrandKitVideo(joItem)
    override fun createItem(type: String) = BrandKitVideo(type)
    override fun copyItem(item: BrandKitVideo) = item.clone()

    override fun getLayoutIdForType(viewType: Int) =
        if (viewType == 0 && editMode) R.layout.item_brand_kit_logo_edit else super.getLayoutIdForType(viewType)

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<BrandKitVideo> =
        if (viewType == 0) VideoViewHolder(v) else super.createViewHolder(v, viewType)

    /** A video's row: its thumbnail and name. */
    inner class VideoViewHolder(v: View) : NamedElementViewHolder(v) {
        private val ivImage: ImageView = v.findViewById(R.id.ivImage)

        override fun bind(position: Int, item: BrandKitVideo) {
            super.bind(position, item)
            loadImage(item.getThumbnailUrl(activity), ivImage, target = this)
        }
    }
}

/** The imported video [project] opens in the video editor, to go to the kit's folder [folderId] ([MediaSelectionCallback]'s Edit). */
internal fun onEditVideoClick(videos: BrandKitVideos, project: VideoProject, folderId: Long) {
    RedirectTarget.OPEN_VIDEO.open(videos.activity ?: return, projectId = project.projectId, passThroughArgs = android.os.Bundle().apply {
        putInt("argBrandKitContext", videos.brandKitContext.ordinal)
        putLong("argFolderId", folderId)
    })
}

/** The imported video [project] goes to the kit's open folder as it is ([MediaSelectionCallback]'s Add video). */
internal fun addVideo(videos: BrandKitVideos, project: VideoProject) = videos.addVideoProject(project, videos.currentFolderId)
