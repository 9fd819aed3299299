package com.dorderio.app.activity.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaginationData
import com.dorderio.app.model.getCachedProject
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.exportPdf
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.app.utilities.openProjectInEditor
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.toastError
import com.dorderio.core.base.Page
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.isOnline
import com.dorderio.core.util.isPermissionDenied
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The base of the designs lists (UserProjects and the other project lists): the designs
 * (ProjectItem) of one data key, a progress indicator, and the item that the actions apply to.
 */
abstract class Projects : PaginatedRecyclerScreenFragment<ProjectItem>() {
    /** The design that an export or merge waits on, with the export's format, and whether it waits for the storage permission. */
    var pendingProject: ProjectItem? = null
    var pendingExportFormat: ExportFormat? = null
    var pendingForStoragePermission = false

    /** With the storage permission, saves [project]'s PDF to the downloads folder. */
    fun onStoragePermissionGranted(project: Project) {
        activity?.exportPdf(project)
    }

    /** The storage permission asked for by ExportOrRequestPermission goes on with its design once granted. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val project = pendingProject as? Project
        if (requestCode == 9001 && pendingForStoragePermission && project != null && !grantResults.isPermissionDenied()) {
            pendingProject = null
            pendingForStoragePermission = false
            onStoragePermissionGranted(project)
        }
    }

    /** The item whose options were opened last: the one the actions apply to. */
    var selectedItem: ProjectItem? = null

    val currentPage: Page get() = screen ?: Screen.USER_PROJECTS

    open val page: Page get() = currentPage

    override val layoutId: Int get() = R.layout.fragment_projects

    override fun isPaginated() = false

    /** The cache key of the list on screen. */
    open fun currentDataKey(): String = "${currentPage.name}_${getActiveCompanyIdBase()}"

    /** The cache key of the list on screen (currentDataKey). */
    val dataKey: String get() = currentDataKey()

    /** How far the list on screen is loaded (its page and whether more follow). */
    val paginationData: PaginationData get() = com.dorderio.app.model.paginationData(currentDataKey())

    fun paginationData(): PaginationData = paginationData

    /** The text of the empty list. */
    open val emptyViewTextId: Int get() = com.dorderio.core.R.string.no_results

    override val emptyTextRes: Int get() = emptyViewTextId

    /** The form of a page request: the page to load, the first again on a [refresh]. */
    open fun requestParams(refresh: Boolean): FormBody.Builder =
        FormBody.Builder().add("page", (if (refresh) 1 else paginationData.page + 1).toString())

    /** A project of a loaded page, or null when [joProject] isn't one. */
    open fun parseProject(dataKey: String, joProject: JSONObject): Project? = null

    /**
     * Shows the projects of a loaded page ([array]: the projects, or the ids of cached ones) when the list of [dataKey]
     * is still on screen: a [refresh] replaces the list, a next page is added to it.
     */
    fun handleProjectIds(refresh: Boolean, dataKey: String, array: JSONArray) {
        if (dataKey != currentDataKey()) return
        val projects = (0 until array.length()).mapNotNull { i ->
            array.optJSONObject(i)?.let { parseProject(dataKey, it) } ?: array.optString(i).takeIf { it.isNotEmpty() }?.let(::getCachedProject)
        }
        if (refresh) setItems(projects) else addItems(items.size, projects)
        if (isEmpty()) showEmptyView()
    }

    fun isEmpty(): Boolean = items.isEmpty()

    fun showEmptyView() = showEmptyState()

    fun showErrorToast() = context.showErrorToast()

    fun finishRefresh() = stopRefreshing()

    /** The visibility of the list's progress indicator. */
    var loadingVisibility: Int
        get() = view?.findViewById<View>(R.id.progressBar)?.visibility ?: View.GONE
        set(value) {
            view?.findViewById<View>(R.id.progressBar)?.visibility = value
        }

    fun setProgressVisibility(visibility: Int) {
        loadingVisibility = visibility
    }

    /** Removes [item] from the list on screen. */
    fun remove(item: ProjectItem) {
        val index = items.indexOf(item)
        if (index > -1) {
            items.removeAt(index)
            notifyItemRemoved(index)
            onItemsChanged()
        }
    }

    fun refreshAdapter() = adapter?.notifyDataSetChanged()

    /** Updates what depends on the items (the empty text). */
    fun onItemsChanged() = refreshState(0)

    /** Where this list's actions are started from, for analytics. */
    val defaultVia: String get() = currentPage.name.lowercase()

    open val via: String get() = defaultVia

    fun viaSource(): String = via

    /** A tap on a row opens its design: a PDF in the viewer, another design in its editor. */
    override fun onItemClick(v: View, position: Int) {
        items.getOrNull(position)?.let { onCellPress(it) }
    }

    open fun onCellPress(project: ProjectItem) {
        if (project !is Project) return
        if (project.isPdf || project.isRawPdf) cellViewPress(project) else activity?.let { openProjectInEditor(it, project.projectId()) }
    }

    /** The pages of [item] that is no design or PDF (a video project): its editor opens. */
    fun openItemPages(item: ProjectItem) {
        (item as? VideoProject)?.let { openEditor(it) {} }
    }

    /** A project kept on this device only: its file opens in the viewer. */
    fun openLocalPages(project: Project) = cellViewPress(project)

    /** The pages of [project] (ProjectPagesPicker). */
    fun openPages(project: Project) {
        toolbarActivity?.showDialog(DialogScreen.PROJECT_PAGES_PICKER.create().withArgs("argProject" to project.toJsonString()))
    }

    /** Run off the main thread before a project's pages open (cellPagesPress): whether the backend can be reached. */
    fun cellPagesPressCheck(): Boolean = isOnline(context)

    /** Whether a tap on row [i] was taken by the list itself (a selection); then nothing opens. */
    open fun handleCellPress(i: Int, project: ProjectItem): Boolean = false

    /** Opens the options of [item]: it becomes the selected item. */
    open fun onOptionsClick(item: ProjectItem) {
        selectedItem = item
        showOptionsDialog(item, null)
    }

    /** Opens the export screen (ExportActivity) for [project] in [flow]: share, download, convert or print. */
    fun startExportFlow(project: Project, flow: ExportFlow) {
        val intent = activity?.newIntentForClass<ExportActivity>("argProject" to project.toJsonString(), "argExportFlow" to flow.ordinal) ?: return
        startActivity(intent)
    }

    /** Takes the action picked in the options of the selected item (ProjectOptions' "cmdExecuteAction"). */
    override fun onEventMainThread(event: Event) {
        if (event.command == "cmdExecuteAction") lifecycleScope.launch { executeAction(event) }
    }

    /** The tag the dialogs opened for this list answer to. */
    fun targetTag(): String? = tag

    /** Runs [action] on [project] once its pages are read from the backend (at once when they are). */
    fun withProjectReady(project: Project, action: (Project) -> Unit) {
        if (!project.needsFetching()) return action(project)
        setProgressVisibility(View.VISIBLE)
        project.fetch(activity ?: return) { fetched ->
            setProgressVisibility(View.GONE)
            if (fetched != null) action(fetched) else toastError()
        }
    }

    /** Opens the video editor on [project]; [modify] adds the extras it starts with (e.g. "argPart"). */
    fun openEditor(project: VideoProject, modify: (Intent) -> Unit) {
        RedirectTarget.OPEN_VIDEO.open(activity ?: return, projectId = project.projectId, passThroughArgs = Intent().also(modify).extras)
    }

    /** The brand kit the video editor opens with ("argBrandKitContext"); a signed-in user may pick the workspace's instead. */
    var brandKitContext: BrandKitContext? = BrandKitContext.EDITOR_USER_ASSETS
    val canUseBrandKit: Boolean get() = isSignedIn

    /** Where the editor is opened from, for analytics ("argVia"). */
    val openedFrom: String get() = via

    fun refreshList() = refreshAdapter()

    /** Opens the video editor on [project] (a row's Edit, a new blank video). */
    fun editVideo(project: VideoProject) = openEditor(project) {}

    /** Shows the new video [project] at the top of the list; [save]: it is stored with the others first. */
    fun addVideoProject(project: VideoProject, save: Boolean) {
        if (save) project.save()
        add(0, project)
    }

    /** Opens the video editor on [project] with [brandKitContext]; the flags of another version's editor open are not read. */
    @Suppress("UNUSED_PARAMETER")
    fun openProjectWithOptions(project: VideoProject, edit: Boolean, brandKitContext: BrandKitContext?, openedFrom: String) =
        openEditor(project) { it.putExtra("argBrandKitContext", brandKitContext?.ordinal ?: -1).putExtra("argVia", openedFrom) }

    @Suppress("UNUSED_PARAMETER")
    fun openProjectForBrandKit(project: VideoProject, edit: Boolean, brandKitContext: BrandKitContext, asNew: Boolean) =
        openProjectWithOptions(project, edit, brandKitContext, openedFrom)

    /** The file of [project] on this device (a video's rendered file), or null when there is none. */
    fun getLocalFile(project: ProjectItem): File? =
        (project as? VideoProject)?.let { p -> context?.let { p.file(it) } }?.takeIf { it.exists() }

    /** Opens [project] for editing: a PDF in the PDF editor, a design in its editor ([openEditorForProject]). */
    fun editProject(project: Project) = openEditorForProject(project)

    /** Opens [project] as a tap on its row does. */
    fun viewProject(project: Project) = onCellPress(project)

    fun openViewer(project: Project) = cellViewPress(project)

    /** A copied video project ([duplicateProject]) is shown after the one at [position]; a failed copy tells so. */
    fun insertDuplicate(position: Int, copy: VideoProject) = add(position + 1, copy)

    @Suppress("UNUSED_PARAMETER")
    fun showDuplicateError(e: Throwable) = showErrorToast(this)

    /** Copies the video [project] in the background ([duplicateProject]): files, parts and folder; the copy shows after it. */
    fun duplicateVideo(project: VideoProject) {
        val position = items.indexOf(project)
        lifecycleScope.launch(ioDispatcher) { org.jetbrains.anko.AnkoAsyncContext(java.lang.ref.WeakReference(this@Projects)).duplicateProject(project, position) }
    }

    /** Copies [project] on the backend (its title, format, folder and pages as the server holds them) as a new design; the lists then show it. */
    fun duplicateProject(project: Project) {
        setProgressVisibility(View.VISIBLE)
        lifecycleScope.launch {
            val pages = Dorderio.repository.execute<JSONArray>("business/projects/${project.designId()}/pages")
            val copy = JSONObject(project.toJson()).put("pages", pages.data)
            // The title as the server holds it: the options may have renamed the design since this row was bound.
            Dorderio.repository.execute<JSONObject>("brand/designs/${project.designId()}").data?.optString("title")?.takeIf { it.isNotEmpty() }?.let { copy.put("title", it) }
            listOf("id", "encoded_id", "company", "owner", "created_at", "updated_at", "thumbnail", "file_path").forEach { copy.remove(it) }
            val companyId = project.companyId?.toString() ?: getActiveCompanyIdBase()
            val response = if (pages.success) Dorderio.repository.execute<JSONObject>("brand/companies/%s/designs".format(companyId), copy.toRequestBody()) else null
            setProgressVisibility(View.GONE)
            if (response?.success == true) Event("cmdRefreshProjects", folderId = project.folderId).post() else toastError()
        }
    }

    /** Opens the PDFs list (USER_PDFS) in its split selection ("Select a file"): a tap on a PDF splits it. */
    fun splitProject(project: Project) {
        toolbarActivity?.showFragment(
            Screen.USER_PDFS.create().withArgs("argPdfConvertAction" to PdfConvertService.Action.SPLIT_PDF.ordinal)
        )
    }

    fun mergeProject(project: Project) = startMerge(project)

    /** Opens the PDFs list (USER_PDFS) in its merge selection, with [target] picked first. */
    open fun startMerge(target: Project) {
        toolbarActivity?.showFragment(
            Screen.USER_PDFS.create().withArgs(
                "argPdfConvertAction" to PdfConvertService.Action.MERGE_PDF.ordinal,
                "argProject" to target.toJsonString()
            )
        )
    }

    /** Opens the print order (OrderPrintActivity) for all pages of [project]. */
    fun orderPrint(project: Project) {
        startActivity(activity?.newIntentForClass<OrderPrintActivity>("argProject" to project.toJsonString()) ?: return)
    }

    fun printProject(project: Project) = PrintProject(this)(project)

    fun downloadProject(project: Project) = DownloadProject(this)(project)

    fun shareProject(project: Project) = ShareProject(this)(project)

    fun convertProject(project: Project) = ConvertProject(this)(project)

    /** Opens the team screen (TeamActivity) to share [project] with the team, as the export options' Team up does. */
    fun teamUp(project: Project) {
        startActivity(activity?.newIntentForClass<TeamActivity>("argProject" to project.toJson()) ?: return)
    }

    /** Opens the export screen for [project]. */
    fun exportProject(project: Project) = startExportFlow(project, ExportFlow.SHARE)

    /** Shows the actions on [project] (ProjectOptions), as far as the workspace's [restrictions] allow them. */
    fun showOptionsDialog(project: ProjectItem, restrictions: JSONObject?) {
        if (project !is Project) return
        toolbarActivity?.showDialog(
            DialogScreen.PROJECT_OPTIONS.create().withArgs("argProject" to project.toJsonString(), "argRestrictions" to restrictions?.toString())
        )
    }

    override fun getItemLayoutId(viewType: Int) = when (viewType) {
        0 -> R.layout.item_project
        else -> super.getItemLayoutId(viewType)
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<ProjectItem> = when (viewType) {
        0 -> ViewHolder(v)
        else -> super.createViewHolder(v, viewType)
    }

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val tvTitle: TextView = v.findViewById(R.id.tvTitle)
        private val more: View = v.findViewById(R.id.ivProjectMore)

        override fun bind(position: Int, item: ProjectItem) {
            tvTitle.text = (item as? Project)?.title
            more.setOnClickListener { onOptionsClick(item) }
        }
    }
}
