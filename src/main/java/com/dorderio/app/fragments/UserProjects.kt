package com.dorderio.app.fragments

import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import android.text.InputType
import androidx.annotation.StringRes
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ProjectViewHolder
import com.dorderio.app.activity.main.cellViewPress
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.openProjectInEditor
import com.dorderio.app.utilities.protectPdf
import com.dorderio.core.util.showEditTextDialogResources
import com.dorderio.core.util.withArgs
import com.dorderio.core.util.withMimeType
import com.dorderio.core.util.withRequestCode
import com.google.android.material.snackbar.Snackbar
import com.dorderio.app.model.Cache
import com.dorderio.app.model.VideoProject
import androidx.activity.ComponentActivity
import com.dorderio.app.activity.MediaPickingFlow
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder
import com.dorderio.app.model.InstalledAppInfo
import com.dorderio.app.utilities.OurAdList
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.UserRepository
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.showEditTextDialog
import com.dorderio.pdf.R
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * My designs (Screen.USER_PROJECTS): the designs of the active workspace in the open folder
 * (brand/companies/{id}/designs), with that folder's sub-folders (ProjectFolders) above them. A new
 * folder is made in the open folder; a design dropped on a folder moves into it.
 */
open class UserProjects : HiltProjectsFragment(), ActionMode.Callback, AnimatedPreview<ProjectItem>, ProjectViewHolder.SelectionListener, OurAdList<ProjectItem> {
    @Inject
    @field:Named("ApplicationScope")
    lateinit var appScope: CoroutineScope

    @Inject
    lateinit var formatsRepository: FormatsRepository

    @Inject
    lateinit var sizeRepository: SizeRepository

    @Inject
    lateinit var usersRepository: UserRepository

    override val screen: Screen = Screen.USER_PROJECTS

    override val layoutId: Int get() = R.layout.fragment_user_projects

    /** The open folder, 0 for the top level. */
    var folderId: Long = 0L

    /** Whether video designs are listed (this list holds designs only). */
    open val showVideos: Boolean get() = true

    /** Whether imported PDF files (raw PDFs) are listed. */
    open val showRawPdfs: Boolean get() = true

    /** Set to leave imported PDF files (raw PDFs) out of a list that shows them. */
    var hideRawPdfs = false

    /** Whether the app's own ads (OurAdList) show between the rows; not in the designs list. */
    open val showAds: Boolean get() = false

    override val isAdsEnabled: Boolean get() = showAds
    override val isFiltered: Boolean get() = searchQuery.isNotEmpty()
    override var lastAdIndex: Int = -1
    override fun getFirstAdOffset(): Int = 1
    override fun getAdInterval(): Int = 8
    override fun indexOfItem(item: ProjectItem): Int = if (item is OwnAd) items.indexOf(item) else -1
    override fun findAdForItem(item: ProjectItem): InstalledAppInfo? = (item as? OwnAd)?.ad
    override fun toAdItem(adPosition: Int, ad: InstalledAppInfo): ProjectItem = OwnAd(ad)

    /** A row of the list that shows one of the app's own ads. */
    class OwnAd(val ad: InstalledAppInfo) : ProjectItem

    /** Whether the host's add button (cmdFabPressed) is offered on this list. */
    open val showFab: Boolean get() = true

    /** The list positions of designs looked up by id; stale once rows are inserted or removed. */
    val positionCache: MutableMap<String, Int> = HashMap()

    /** The query the list is filtered by, empty for none. */
    var searchQuery: String = ""

    /** The list positions picked in the open selection, in the order they were picked. */
    val selectedProjectsIndices: MutableList<Int> = ArrayList()

    override val selectedCount: Int get() = selectedProjectsIndices.size

    /** The open selection (action mode), null when there is none. */
    var actionMode: ActionMode? = null

    /** Whether a merge waits on [pendingProject]. */
    var pendingMerge = false

    override val playingItems: MutableSet<ProjectItem> = HashSet()

    /** Designs have no animated preview here: their rows show covers. */
    override val ProjectItem.previewUrl: String? get() = null

    /** How rows are picked: this list opens them (NONE). */
    override val selectionMode: ProjectViewHolder.SelectionMode get() = ProjectViewHolder.SelectionMode.NONE

    override fun getSelectionIndex(position: Int): Int? = getSelectionNumber(position)

    override fun toggleSelection(item: ProjectItem) {
        handleCellPress(items.indexOf(item), item)
    }

    override fun openProject(item: ProjectItem) = onCellPress(item)

    /** Shows the imported [project] at the top of the list ([isNew]) and opens it in the video editor. */
    fun openVideoProject(project: VideoProject, isNew: Boolean) {
        if (isNew) add(0, project)
        openEditor(project) { }
    }

    /** Closes the processing dialog of an import that has ended. */
    fun cancelProcessing() = hideProgressDialog()

    /**
     * HomeTools' video pick, posted again without a target once the drawer shows this list: the picked file becomes a
     * video project (UserProjectsShowProcessing shows the work, UserProjectsMediaSelectedResult takes the project).
     */
    private fun importVideo(event: Event) {
        val url = event.media?.url ?: return
        val heavyProcessing = Ref.BooleanRef()
        VideoProject.importFile(activity as? ComponentActivity ?: return, url, event.flow == MediaPickingFlow.IMAGE_FOR_VIDEO, url.endsWith(".gif", true),
            UserProjectsShowProcessing(heavyProcessing, this), UserProjectsMediaSelectedResult(WeakReference(this), heavyProcessing))
    }

    /** A PDF kept on this device opens from its file in the viewer. */
    override fun openOffline(item: ProjectItem) {
        if (item is Project) cellViewPress(item)
    }

    override fun interceptClick(position: Int, item: ProjectItem): Boolean = handleCellPress(position, item)

    /** The row holder that shows [project], null when it is not on screen. */
    fun holderForProject(project: ProjectItem): ProjectViewHolder<*>? =
        items.indexOf(project).takeIf { it >= 0 }?.let { recyclerView.findViewHolderForAdapterPosition(positionOf(it)) as? ProjectViewHolder<*> }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<ProjectItem> = when (viewType) {
        0 -> ProjectViewHolder(this, v)
        else -> if (isAdView(viewType)) OurAdList.AdViewHolder(this, v) else super<HiltProjectsFragment>.createViewHolder(v, viewType)
    }

    override fun getItemLayoutId(viewType: Int): Int = if (isAdView(viewType)) R.layout.item_own_ad else super.getItemLayoutId(viewType)

    override val doInitialRefreshFromNetwork: Boolean get() = super<HiltProjectsFragment>.doInitialRefreshFromNetwork

    override fun onResume() {
        super<HiltProjectsFragment>.onResume()
        super<AnimatedPreview>.onResume()
    }

    override fun onPause() {
        super<AnimatedPreview>.onPause()
        super<HiltProjectsFragment>.onPause()
    }

    /** The design in the list with [id] (a local one or a stored one, after [isLocal]). */
    fun findProject(id: String, isLocal: Boolean): Project? =
        items.firstOrNull { it is Project && it.id == id && it.isLocal == isLocal } as? Project

    /** The designs to show when the network can't be had: the cached ones. */
    open fun itemsIfNoNetwork(): List<ProjectItem> = getCache() ?: emptyList()

    /** The PDFs kept on the device that this list shows first in folder [folder] (a guest's are only these). */
    open fun devicePdfs(folder: Long): List<Project> = emptyList()

    /** Shows [collection] as the list's designs. */
    open fun updateItems(collection: Collection<ProjectItem>?) = setItems(withAdsSet(collection))

    /** Inserts [item] at list position [index]. */
    override fun add(index: Int, item: ProjectItem) {
        items.add(index, item)
        notifyItemInserted(index)
        onItemsChanged()
    }

    /** Removes the design at list position [index]; it is returned, null when there is none. */
    override fun remove(index: Int): ProjectItem? = items.getOrNull(index)?.also {
        items.removeAt(index)
        notifyItemRemoved(index)
        onItemsChanged()
        super<AnimatedPreview>.remove(index)
    }

    /** Asks for a PDF on the device; it comes back to this list as "cmdFileSelected". */
    fun selectPdfFile() {
        toolbarActivity?.showDialogScreen(DialogScreen.FILE_PICKER.create().withMimeType("application/pdf").withRequestCode(hashCode()))
    }

    /** The import flow's pick: [project]'s PDF opens for editing. */
    fun importProject(project: ProjectItem) {
        if (project is Project) cellViewPress(project)
    }

    /** The create flow's pick: a design is made from [project] in the editor. */
    fun createFromProject(project: ProjectItem) {
        if (project is Project) activity?.let { openProjectInEditor(it, project.projectId()) }
    }

    /**
     * Applies [action] to [project], then runs [andDo]: protecting asks for a password first (a
     * PDF file is encrypted with it, a design keeps it); redacting opens the PDF.
     */
    fun applySecurityAction(action: SecurityAction, project: Project, andDo: () -> Unit) {
        when (action) {
            SecurityAction.PROTECT -> showEditTextDialogResources(
                R.string.protect_with_password, R.string.activities_password,
                inputTypeFlags = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            ) { password ->
                when {
                    password.isEmpty() -> R.string.please_specify
                    password == project.password -> R.string.this_password_is_already_set
                    else -> {
                        if (project.isRawPdf)
                            toolbarActivity?.protectPdf(project, password = password, encryptedContent = true, openAfterwards = false)
                        else {
                            project.password = password
                            Event("cmdProjectUpdated", project).post()
                        }
                        andDo()
                        null
                    }
                }
            }
            SecurityAction.REDACT -> {
                cellViewPress(project)
                andDo()
            }
        }
    }

    /** Shows [message] in a bar over the content, in [color]. */
    fun showSnackbar(@StringRes message: Int, duration: Int = Snackbar.LENGTH_LONG, color: Int) {
        toolbarActivity?.showMessage(getString(message), duration, color)
    }

    /** Redraws the picked rows, or every row with [reload], so that their selection marks show. */
    fun refreshSelectedItems(reload: Boolean = false) {
        if (reload) refreshAdapter() else selectedProjectsIndices.forEach { notifyItemChanged(it) }
    }

    /** Loads the list again from its first row. */
    fun refreshFromStart() {
        if (view != null) recyclerView.scrollToPosition(0)
        refresh()
    }

    /** Shows [title] as the screen's title (empty: no title of its own). */
    fun updateTitle(title: String) {
        activity?.title = title
    }

    /** Whether the row at [index] is picked in the open selection. */
    open fun isSelected(index: Int): Boolean = false

    /** The order in which the row at [index] was picked (1 for the first), null when it is not picked. */
    open fun getSelectionNumber(index: Int): Int? = null

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        actionMode = mode
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode?) {
        actionMode = null
    }

    override fun currentDataKey(): String = dataKeyFor(folderId)

    /** The cache key of the designs in folder [folderId] (0: the top level). */
    private fun dataKeyFor(folderId: Long): String =
        "${currentPage.name}_${getActiveCompanyIdBase()}" + if (folderId != 0L) "_$folderId" else ""

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        setUpAnimatedPreview()
        onRecyclerViewCreated()
        view?.findViewById<View>(R.id.bNewFolder)?.setOnClickListener {
            activity?.showEditTextDialog(R.string.new_folder, R.string.folder_name, onSubmit = UserProjectsCreateFolder(folderId, this, currentDataKey()))
        }
        if (savedInstanceState == null)
            showFolders()
    }

    /** Shows the sub-folders of the open folder. */
    private fun showFolders() {
        childFragmentManager.beginTransaction()
            .replace(R.id.foldersContainer, ProjectFolders().apply { arguments = Bundle().apply { putLong("argFolderId", folderId) } })
            .commit()
    }

    override fun getCache(): List<ProjectItem>? = Cache.projects[currentDataKey()]

    override fun fetchItems(refresh: Boolean) {
        val dataKey = currentDataKey()
        val folder = folderId
        FirestarterK<JSONArray>(lifecycleScope, "brand/companies/%s/designs".format(getActiveCompanyIdBase())) { response ->
            val designs = response.data
            if (designs != null) {
                val projects = (0 until designs.length()).mapNotNull { designs.optJSONObject(it)?.toString()?.let(Project::fromJson) }
                    .filter { (it.folderId ?: 0L) == folder && ((showRawPdfs && !hideRawPdfs) || !it.isRawPdf) }
                    .let { devicePdfs(folder) + it }
                    .toMutableList()
                Cache.projects[dataKey] = projects
                if (isAlive() && dataKey == currentDataKey())
                    updateItems(projects)
            } else if (isAlive())
                showError()
            if (isAlive()) stopRefreshing()
        }
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdOpenFolder" -> {
                folderId = event.longValue ?: 0L
                setItems(getCache())
                showFolders()
                refresh()
            }
            "cmdRefreshProjects" -> if (isAlive()) refresh()
            // Sent by a list after it changed its own items: the others reload.
            "cmdUpdateProjects" -> if (event.number != hashCode() && isAlive()) refresh()
            "cmdUpdateParentIdOfElement" -> (event.data as? Project)?.let { moveProject(it, (event.extra as? Folder)?.id ?: 0L) }
            "cmdNotifyProUnlocked" -> super<OurAdList>.onEventMainThread(event)
            "cmdMediaSelected" -> if (event.target == null && (event.flow == MediaPickingFlow.VIDEO || event.flow == MediaPickingFlow.IMAGE_FOR_VIDEO)) importVideo(event)
                else super<HiltProjectsFragment>.onEventMainThread(event)
            else -> super<HiltProjectsFragment>.onEventMainThread(event)
        }
    }

    /** Back inside a folder opens its parent folder. */
    override fun onBackPressed(): Boolean {
        if (folderId == 0L) return false
        val parent = Cache.folders.values.flatten().firstOrNull { it.id == folderId }?.parentId ?: 0L
        Event("cmdOpenFolder", long = parent).send()
        return true
    }

    /** Moves [project] into folder [newFolderId] (0: the top level) on the backend, then in the lists. */
    private fun moveProject(project: Project, newFolderId: Long) {
        setProgressVisibility(View.VISIBLE)
        val drop = UserProjectsDrop(dataKeyFor(project.folderId ?: 0L), project, dataKeyFor(newFolderId), this)
        FirestarterK<JSONObject>(
            lifecycleScope,
            "brand/companies/%s/designs/%s".format(getActiveCompanyIdBase(), project.designId()),
            newJsonObject().put("folder", if (newFolderId != 0L) newFolderId else JSONObject.NULL).toRequestBody(),
            method = MethodType.PATCH
        ) { response ->
            if (response.status == 200)
                project.folderId = newFolderId.takeIf { it != 0L }
            drop.onResult(response)
        }
    }
}
