/*
 * Binds project and video-project items to a recycler cell and routes taps on the cell to a
 * SelectionListener. Binding fills in the title, page count and selection badge, then loads a
 * cover through one of several paths: a rendered PDF page, a cached or downloaded thumbnail, a
 * video frame or a placeholder. Every asynchronous callback compares the position it captured with
 * the holder's current position and does nothing once the cell has been rebound. Clicks go through
 * withProjectDetails, which may fetch a project's pages first and only then runs the listener
 * action. The static pendingPreviewIds set is shared by all holders and changes how preview
 * loading and failures are handled.
 */
package com.dorderio.app.activity.main

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.fragments.AnimatedPreview
import com.dorderio.app.fragments.FolderDragListener
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.cacheProject
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.isPdfImportSupported
import com.dorderio.app.utilities.isOfflineEnabled
import com.dorderio.app.utilities.isVideoEnabled
import com.dorderio.app.utilities.loadPdfPage
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.app.utilities.forPage
import com.dorderio.app.utilities.resizeProjectPreview
import com.dorderio.app.utilities.resizeToFit
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.widget.VideoAction
import com.dorderio.core.base.dp
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.formatInteger
import com.dorderio.core.base.parseHexColor
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.stringRes
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Searchable
import com.dorderio.core.util.isOnline
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.activityScope
import com.dorderio.core.util.picasso
import com.dorderio.pdf.R
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.withContext

/**
 * The type bound requires the recycler to be both an AnimatedPreview of ProjectItem and a
 * SelectionListener, so the cast in selectionListener cannot fail.
 */
class ProjectViewHolder<T>(
    projectsRecycler: T,
    v: View,
    val isReadOnly: Boolean = false
) : AnimatedPreview.ViewHolder<ProjectItem>(projectsRecycler, v)
        where T : AnimatedPreview<ProjectItem>,
              T : ProjectViewHolder.SelectionListener {

    /**
     * MULTI shows the numbered selection badge, NONE shows the options button, and any mode other
     * than NONE turns a long press into a click.
     */
    enum class SelectionMode { NONE, SINGLE, MULTI }

    companion object {
        /**
         * Holds transition names of projects whose previews are pending. It is a concurrent set,
         * so other threads can add and remove entries while cells bind. Membership is passed to
         * resizeProjectPreview and stops the status text and preview request after a failed load.
         */
        val pendingPreviewIds: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())
    }

    interface SelectionListener {
        val selectionMode: SelectionMode
        /**
         * Returns the selection order of the row, or null when it is not selected. bindItem shows
         * this order in the badge.
         */
        fun getSelectionIndex(position: Int): Int?
        fun toggleSelection(item: ProjectItem)
        fun onOptionsClick(item: ProjectItem)
        fun openProject(item: ProjectItem)
        fun openOffline(item: ProjectItem)

        /** Returns true when the click was handled here and the project should not be opened. */
        fun interceptClick(position: Int, item: ProjectItem): Boolean
    }

    /**
     * True when the recycler implements Searchable. withProjectDetails then fetches missing pages
     * for online projects too.
     */
    val hasSelection = projectsRecycler is Searchable
    /**
     * Held weakly so a cell does not keep the listener alive. Once it has been collected, delegate
     * returns null and the null-safe calls skip their actions.
     */
    private val selectionListener = WeakReference(projectsRecycler as SelectionListener)
    internal val tvTitle: TextView = v.findViewById(R.id.tvTitle)
    private val moreButton: ImageView = v.findViewById(R.id.ivProjectMore)
    /**
     * The views read with as? may be missing from some layouts. Every use of them is null-safe.
     */
    private val team = v.findViewById<View>(R.id.tvTeam) as? TextView
    internal val pages = v.findViewById<View>(R.id.tvPages) as? TextView
    internal val selectedView = v.findViewById<View>(R.id.tvSelected) as? TextView
    private val statusText = v.findViewById<View>(R.id.tvStatus) as? TextView

    val delegate: SelectionListener? get() = selectionListener.get()

    init {
        // Optional pages button. When the layout has one, it toggles selection of the current
        // item.
        val bPages: View? = v.findViewById(R.id.bPages)

        // Registers the play, pages and options views with the projects.cell.button handles.
        projects.cell.button.play.INSTANCE.set(bPlay)
        projects.cell.button.pages.INSTANCE.set(bPages)
        projects.cell.button.options.INSTANCE.set(moreButton)

        // Read-only cells hide the options button and disable long clicks. Outside read-only mode
        // the options button opens options for the current item, resolved at click time rather
        // than at construction.
        if (isReadOnly) {
            moreButton.visibility = View.GONE
            v.setOnLongClickListener(null)
            v.isLongClickable = false
        } else {
            moreButton.setOnClickListener {
                withCurrentProjectDetails(false, false) { delegate?.onOptionsClick(it) }
            }
        }

        bPages?.setOnClickListener {
            withCurrentProjectDetails(false, false) { delegate?.toggleSelection(it) }
        }

        // The || short-circuits. stopVideoPreview runs only when isVideoEnabled is false and the
        // activity is a VideoAction.Host with a null videoCache. In that case, and whenever
        // isVideoEnabled is true, the video icon is hidden.
        val hideVideoIcon = isVideoEnabled || (projectsRecycler.activity as? VideoAction.Host)?.let { host ->
            if (host.videoCache == null) {
                host.stopVideoPreview()
                true
            } else false
        } ?: false

        if (hideVideoIcon) v.findViewById<View>(R.id.ivVideo)?.visibility = View.GONE
    }

    /**
     * Releases the preview held by a Project when the cell stops showing it. Video projects hold
     * nothing to release here.
     */
    override fun unbind(position: Int, item: ProjectItem) {
        (item as? Project)?.releasePreview()
    }

    override fun bindItem(position: Int, item: ProjectItem) {
        super.bindItem(position, item)

        // Nothing beyond the base binding happens without a toolbar activity, because the later
        // loaders and preview requests need it.
        if (recycler?.toolbarActivity == null) return

        if (item is Project) {
            team?.visibility = if (item.isOwn) View.GONE else View.VISIBLE
            moreButton.setImageResource(R.drawable.ic_more_vert_24dp)
            // For example, a synced project with isOfflineEnabled and isOffline set gets the
            // title, a line break and the bracketed offline label. If isOfflineEnabled is false,
            // only an offline project without PDF import support gets a second line, the
            // not-imported label.
            tvTitle.text = item.run {
                buildString {
                    append(this@run.title)

                    if (isSynced) {
                        when {
                            isOfflineEnabled -> {
                                appendLine()
                                append(
                                    stringRes(
                                        if (isOffline)
                                            R.string.offline_in_brackets
                                        else
                                            R.string.uploaded_in_brackets
                                    )
                                )
                            }

                            isOffline && !isPdfImportSupported -> {
                                appendLine()
                                append(stringRes(R.string.not_imported))
                            }
                        }
                    }
                }
            }

            pages?.text = formatInteger(item.pageCount)

            // The badge appears only in MULTI mode. A selection index of 2 sets both the row and
            // the badge as selected and shows the formatted 2. A null index clears the selection
            // and the badge text.
            if (selectedView != null && !isReadOnly) {
                val ssl = delegate

                if (ssl != null) {
                    val mode = ssl.selectionMode
                    val selectedOrder = ssl.getSelectionIndex(position)
                    selectedView.visibility = if (mode == SelectionMode.MULTI) View.VISIBLE else View.GONE
                    moreButton.visibility = if (mode == SelectionMode.NONE) View.VISIBLE else View.GONE
                    itemView.isSelected = selectedOrder != null
                    selectedView.isSelected = selectedOrder != null
                    selectedView.text = selectedOrder?.let(::formatInteger)
                }
            }

            // The status text is reset and hidden on every bind. Later load failures or fetch
            // results make it visible again.
            statusText?.setText(R.string.file_was_moved_removed_or_renamed)
            statusText?.visibility = View.GONE

            ivCover.transitionName = item.transitionName

            // Offline projects render their first PDF page as the cover. The predicate passed to
            // loadPdfPage stops rendering once the cell is rebound. The callback narrows the image
            // to the list width minus 24dp, the 12dp margin taken from both sides.
            if (item.isOffline) {
                ifStillBound(position) {
                    val recycler = recycler ?: return@ifStillBound

                    if (item.pages.isNotEmpty()) {
                        val activity = recycler.toolbarActivity

                        if (activity != null) {
                            val scope = recycler.fragment?.lifecycleScope
                                ?: (recycler.activity ?: return@ifStillBound).activityScope

                            activity.loadPdfPage(
                                item, 0, ivCover,
                                { position == this@ProjectViewHolder.position }
                            ) { creator, flag ->
                                val currentRecycler = this@ProjectViewHolder.recycler

                                if (currentRecycler != null && !currentRecycler.skipImageResize)
                                    creator.forPage(
                                        item.pages.first(), currentRecycler, currentRecycler.recyclerView.width - 2 * dp(12).toInt()
                                    )
                            }
                        }
                    } else {
                        // With no pages, pending Picasso loads are cancelled first so that a late
                        // result cannot replace the placeholder.
                        picasso().cancelRequest(ivCover)
                        ivCover.setImageDrawable(recycler.activity?.placeholderDrawable(Size(300, 150), null))
                    }

                    // The empty action only triggers a fetch. When pages are missing it loads
                    // them, updates the page count and asks the adapter to rebind this row, which
                    // comes back through this branch with pages.
                    withProjectDetails(item, true, false) { }
                }
            } else if (item.thumbnail != null) {
                ifStillBound(position) {
                    var scaledSize: Size? = null

                    // First attempt reads only from cache because of NetworkPolicy.OFFLINE.
                    // scaledSize records the target size used by the resize, for the size check
                    // afterwards.
                    loadUriForCaller(item.thumbnailUrl("/344/"), ivCover, null, this, { creator ->
                        creator.networkPolicy(NetworkPolicy.OFFLINE).noFade()
                        item.printProduct?.applyTo(creator, 0, true)

                        if (!skipImageResize)
                            scaledSize = creator.resizeProjectPreview(
                                item, this, dp(12).toInt(), pendingPreviewIds.contains(item.transitionName), null
                            )
                    }) { success ->
                        val resize: Recycler<ProjectItem>.(RequestCreator) -> Unit = { creator ->
                            if (item.skipPreviewCache)
                                creator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)
                            else
                                creator.networkPolicy(NetworkPolicy.OFFLINE)

                            creator.noFade()
                            item.printProduct?.applyTo(creator, 0, true)

                            if (!skipImageResize)
                                scaledSize = creator.resizeProjectPreview(
                                    item, this, dp(12).toInt(), pendingPreviewIds.contains(item.transitionName),
                                    Size(ivCover.drawable.intrinsicWidth, ivCover.drawable.intrinsicHeight)
                                )
                        }

                        // On a cache miss the second attempt may use the network. It keeps
                        // NO_STORE for previews marked skipPreviewCache.
                        if (!success && this.position == position) {
                            loadUriForCaller(item.thumbnailUrl("/344/"), ivCover, null, this, { creator ->
                                if (item.skipPreviewCache)
                                    creator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

                                item.printProduct?.applyTo(creator, 0, true)

                                if (!skipImageResize)
                                    scaledSize = creator.resizeProjectPreview(
                                        item, this, dp(12).toInt(), pendingPreviewIds.contains(item.transitionName), null
                                    )
                            }) { loaded ->
                                if (!loaded && this.position == position && !pendingPreviewIds.contains(item.transitionName)) {
                                    // Both attempts failed and no preview is pending. The status
                                    // tells the user whether a preview is being generated or the
                                    // connection is down, and a preview is requested for the first
                                    // page.
                                    isOnline(recycler?.activity).let { online ->
                                        if (position == this.position) {
                                            val activity = recycler?.activity ?: return@let
                                            statusText?.setText(
                                                if (online)
                                                    R.string.generating_design_preview
                                                else
                                                    R.string.please_check_your_connection
                                            )
                                            statusText?.fadeIn()
                                            item.pages.firstOrNull()?.let { item.requestPreview(activity, 1, it, "/344/") }
                                        }
                                    }
                                } else if (loaded && this.position == position) {
                                    // When skipImageResize left scaledSize null, the comparison is
                                    // always unequal, so any shown drawable is reloaded once
                                    // through resize.
                                    val drawable = ivCover.drawable

                                    // Reload when the cached image does not have the expected size
                                    if (drawable != null && (drawable.intrinsicWidth != scaledSize?.width?.toInt()
                                                || drawable.intrinsicHeight != scaledSize?.height?.toInt()))
                                        loadUriForCaller(item.thumbnailUrl("/344/"), ivCover, null, this, resize)
                                }
                            }
                        } else if (success && this.position == position) {
                            val drawable = ivCover.drawable

                            // Reload when the cached image does not have the expected size
                            if (drawable != null && (drawable.intrinsicWidth != scaledSize?.width?.toInt()
                                        || drawable.intrinsicHeight != scaledSize?.height?.toInt()))
                                loadUriForCaller(item.thumbnailUrl("/344/"), ivCover, null, this, resize)
                        }
                    }
                }
            } else {
                // Without a thumbnail, only a preview request for the first page is made. The
                // cover is not changed here.
                val activity = recycler?.toolbarActivity ?: return
                item.pages.firstOrNull()?.let { item.requestPreview(activity, 1, it, "/344/") }
            }
        } else if (item is VideoProject) {
            val videoHost = recycler?.activity as? VideoAction.Host
            val extension = videoHost?.getExtensionFor(item) ?: item.extension
            ivCover.transitionName = item.transitionName
            // GIF outputs get a transparent background so that their transparency shows, and all
            // other extensions get black.
            ivCover.setBackgroundColor(if (extension != "gif") Color.BLACK else Color.TRANSPARENT)
            ivCover.clearColorFilter()
            tvTitle.text = "${item.title}.$extension"
            statusText?.visibility = View.GONE

            recycler?.coroutineScope?.launchSafely {
                // The file existence check and the segment lookup run on the IO dispatcher. The
                // result is dropped if the cell was rebound while they ran.
                val (assembledVideoFile, firstSegment) = withContext(ioDispatcher) {
                    val file = item.projectFile(tvTitle.context, extension)
                    Pair(file.takeIf { it.exists() }, item.firstSegment)
                }

                if (position != this@ProjectViewHolder.position) return@launchSafely

                // Falls back to the first part for sizing and colour when there is no first
                // segment.
                val firstSegmentOrPart = firstSegment ?: item.parts.firstOrNull()
                // The status is shown only when there is neither an assembled file nor a first
                // segment to take a cover from.
                statusText?.visibility =
                    if (assembledVideoFile == null && firstSegment == null) View.VISIBLE else View.GONE

                ifStillBound(position) {
                    val maxSize = item.size
                    val recycler = recycler ?: return@ifStillBound
                    // The cover height is fixed to the project size fitted into the list with a
                    // 12dp margin before any image arrives, so that cell heights do not jump.
                    val scaledMaxSize = (recycler.activity ?: return@ifStillBound).fitSize(maxSize, margin = dp(12).toInt())
                    ivCover.layoutParams.height = scaledMaxSize.height.toInt()
                    ivCover.requestLayout()

                    val modification: Recycler<ProjectItem>.(RequestCreator) -> Unit = { creator ->
                        if (!skipImageResize) {
                            // Without an assembled file, the first segment or part is fitted into
                            // the project size. The first segment's crop is then applied at the
                            // scaled size.
                            val size = if (assembledVideoFile == null && firstSegmentOrPart != null)
                                firstSegmentOrPart.fitInto(maxSize)
                            else
                                maxSize
                            val scaledSize = creator.resizeToFit(size, this, dp(12).toInt(), 0, false)

                            if (assembledVideoFile == null)
                                firstSegment?.cropTransformation(scaledSize)?.let { creator.transform(it) }

                            // When the image fills the full fitted height and a real image source
                            // exists, no tint is needed. Otherwise a cover without an assembled
                            // file is tinted with the part's background colour, or black or
                            // transparent depending on the extension.
                            if (scaledSize.height == scaledMaxSize.height && (assembledVideoFile != null || firstSegment != null))
                                ivCover.setColorFilter(Color.TRANSPARENT)
                            else if (assembledVideoFile == null)
                                ivCover.setColorFilter(
                                    firstSegmentOrPart?.backgroundColor?.let { parseHexColor(6, it) }
                                        ?: if (extension == "gif") Color.TRANSPARENT else Color.BLACK
                                )
                        }
                    }

                    // Source selection: an assembled GIF loads as an image, a first segment that
                    // is an image loads its file, and no file with no video segment shows the
                    // empty cover tinted afterwards. Every other case extracts a video frame.
                    if (extension == "gif" && assembledVideoFile != null) {
                        loadFile(assembledVideoFile, ivCover, null, modification)
                    } else if (assembledVideoFile == null && firstSegment != null && firstSegment.isImage) {
                        loadFile(firstSegment.file, ivCover, null, modification)
                    } else if (assembledVideoFile == null && (firstSegment == null || !firstSegment.isVideo)) {
                        loadResourceForCaller(R.drawable.empty_cover, ivCover, null, this@ProjectViewHolder, modification) {
                            if (this.position == position) {
                                val part = firstSegment ?: item.parts.firstOrNull()
                                ivCover.setColorFilter(
                                    part?.backgroundColor?.let { parseHexColor(6, it) }
                                        ?: if (extension == "gif") Color.TRANSPARENT else Color.BLACK
                                )
                            }
                        }
                    } else {
                        // The frame offset is in the same units as the part durations. For an
                        // assembled file it skips the blank and fade parts before the first
                        // segment, and for a lone segment it is that segment's start offset.
                        var offset = 0L

                        if (assembledVideoFile != null) {
                            if (firstSegment != null) {
                                val index = item.parts.indexOf(firstSegment)

                                if (index > 0) {
                                    // Sum of the blank and fade durations before the first segment
                                    item.parts.subList(0, index).forEachIndexed { i, part ->
                                        val previous = item.parts.getOrNull(i - 1)
                                        val next = item.parts.getOrNull(i + 1)

                                        // Example: with parts [BLANK 1000, BLANK 2000, segment]
                                        // and firstSegment at index 2, i=0 adds 1000 because its
                                        // neighbour is also BLANK. i=1 adds min(2000, segment
                                        // duration - 1), because it is the last part before the
                                        // segment.
                                        offset += when (part.type) {
                                            VideoPart.Type.BLANK, VideoPart.Type.FADE -> when {
                                                (previous == null || previous.type == part.type) && next?.type == part.type ->
                                                    part.duration
                                                i == index - 1 -> minOf(part.duration, next!!.duration - 1L)
                                                else -> 0L
                                            }
                                            else -> 0L
                                        }
                                    }
                                }
                            }
                        } else {
                            // Reaching this branch with no assembled file means the previous
                            // conditions proved firstSegment is non-null and a video.
                            offset = firstSegment!!.startOffset
                        }

                        loadVideoThumbnail((assembledVideoFile ?: firstSegment!!.file!!).path, ivCover, offset, null, modification)
                    }
                }
            }
        }
    }

    /**
     * Narrows an item to Project, or null for other types such as video projects.
     */
    private inline val ProjectItem?.project get() = this as? Project

    fun withProjectDetails(
        item: ProjectItem,
        andPdfPages: Boolean,
        downloadIfMissing: Boolean,
        action: (ProjectItem) -> Unit
    ) {
        // Non-project items need no details, so the action runs at once.
        val project = item.project ?: return action(item)

        // Offline projects that do not need PDF pages run the action immediately. The status text
        // shows only when their page list is empty.
        if (project.isOffline && !andPdfPages) {
            statusText?.visibility = if (project.pages.isNotEmpty()) View.GONE else View.VISIBLE
            action(item)
        } else if ((hasSelection || project.isOffline) && project.pages.isEmpty() && recycler?.toolbarActivity != null) {
            (recycler?.fragment as? Projects)?.setProgressVisibility(View.VISIBLE)
            statusText?.visibility = View.GONE

            // Captured so that a result arriving after the cell was rebound is dropped. In that
            // case, or when the fetch returns null, the action never runs.
            val boundPosition = position

            project.fetch(recycler?.activity ?: return, downloadIfMissing && !project.isUploaded) outer@ {
                val project = it.project

                (recycler?.fragment as? Projects)?.setProgressVisibility(View.GONE)

                if (boundPosition != position || recycler?.toolbarActivity == null)
                    return@outer

                if (project == null) {
                    if ((item as? Project)?.isOffline == true)
                        statusText?.visibility = View.VISIBLE
                } else {
                    // Offline projects refresh the page count and cover. Online ones are cached instead.
                    if (project.isOffline) {
                        pages?.text = formatInteger(project.pageCount)
                        // Makes the adapter rebind this row, so that the cover is drawn from the
                        // newly loaded pages.
                        bindingAdapter?.notifyItemChanged(bindingAdapterPosition)
                    } else
                        cacheProject(recycler?.activity, project)

                    action(project)
                }
            }
        } else {
            statusText?.visibility = View.GONE

            action(item)
        }
    }

    fun withCurrentProjectDetails(
        andPdfPages: Boolean,
        downloadIfMissing: Boolean,
        action: (ProjectItem) -> Unit
    ) {
        (recycler?.items ?: return).getOrNull(validItemPosition ?: return)?.let { item ->
            withProjectDetails(
                item = item,
                andPdfPages = andPdfPages,
                downloadIfMissing = downloadIfMissing,
                action = action
            )
        }
    }

    override fun onClick(v: View) {
        val delegate = this.delegate ?: return
        val position = validItemPosition ?: return
        val item = (recycler?.items ?: return).getOrNull(position) ?: return

        // Listener interception runs first, before any project fetch.
        if (delegate.interceptClick(position, item)) return

        withProjectDetails(
            item = item,
            andPdfPages = false,
            downloadIfMissing = false
        ) {
            // Read-only cells only toggle selection. Offline projects open offline only when
            // isOfflineEnabled is set, and all other cases open the project.
            if (isReadOnly)
                delegate.toggleSelection(it)
            else if (it is Project && it.isOffline && isOfflineEnabled)
                delegate.openOffline(it)
            else
                delegate.openProject(it)
        }
    }

    override fun onLongClick(v: View): Boolean {
        // The item is resolved only when the recycler already has a selection. Otherwise the drag
        // branch is skipped.
        val item = if ((recycler?.selectedCount ?: 0) > 0)
            validItemPosition?.let { recycler?.items?.getOrNull(it) }
        else
            null

        return when {
            // A null delegate also differs from NONE, so this branch calls onClick, which returns
            // immediately without a delegate.
            delegate?.selectionMode != SelectionMode.NONE -> {
                onClick(v)
                true
            }
            // Only non-project items and own projects can be dragged into folders.
            item != null && (item !is Project || item.isOwn) -> {
                Analytics.track("Start project drag", true, true)
                recycler?.let { FolderDragListener.startDrag(it, v, item) }
                true
            }
            else -> moreButton.callOnClick()
        }
    }
}
