/*
 * Lists the user's PDFs and, when the fragment arguments carry a convert, security or merge
 * action, turns the list into a single- or multi-select screen driven by an ActionMode. onCreate
 * reads the flow flags and the action. onResume either starts the selection or defers a merge
 * until updateItems delivers the target project. Cell presses then export a file, apply a security
 * action or toggle a merge selection, and the merge menu item combines the selection.
 * selectedProjectsIndices holds adapter positions, so add and remove shift it to keep it pointing
 * at the same rows. pendingProject, pendingExportFormat and pendingMerge carry work across
 * permission requests, list reloads and page-selection events.
 */
package com.dorderio.app.fragments

import com.dorderio.app.utilities.OurAdList
import android.net.Uri
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ProjectViewHolder
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Describable
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.StringListTypeToken
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.getLong
import com.dorderio.core.base.gson
import java.io.File
import com.dorderio.app.utilities.exportPdf
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.importPdf
import com.dorderio.app.utilities.isPdfDownloadPaidForDesigns
import com.dorderio.app.utilities.isPdfUnlocked
import com.dorderio.app.utilities.mergePdfs
import com.dorderio.app.utilities.readProject
import com.dorderio.app.utilities.refreshUsage
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.app.utilities.test.projects
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.defaultColor
import com.dorderio.core.base.colorFor
import com.dorderio.core.base.defaultPreferences
import com.dorderio.core.base.disabledColor
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.readFlag
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.str
import com.dorderio.core.util.isPermissionDenied
import com.dorderio.core.util.checkPermissions
import com.dorderio.core.util.contentView
import com.dorderio.core.util.tint
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R

open class UserPdfs : UserProjects() {

    companion object {
        /**
         * Bundle key for the selected positions, written in onSaveInstanceState and read back in
         * onCreate.
         */
        private const val SELECTION = "SELECTION"
    }

    override val showVideos: Boolean get() = false

    override val showRawPdfs: Boolean get() = !hideRawPdfs

    /**
     * Set from the "argEditing" argument. It only matters inside createFlow, where it picks
     * importing over creating from the pressed project.
     */
    private var importFlow = false

    /**
     * Set from "argCreateFlow". While true, a press always imports or creates, and no items are
     * loaded from the network.
     */
    private var createFlow = false

    /**
     * True only when the action came from the fragment arguments. An action restored from saved
     * state or set by startMerge leaves this false, so closing the mode then skips the
     * convert-flow cleanup.
     */
    private var convertFlow = false
    /**
     * Null for a plain listing. Otherwise it is a ConvertToPdfService.Format, a
     * PdfConvertService.Action or a SecurityAction, and it decides the selection mode, the via tag
     * and whether the network is queried.
     */
    private var convertAction: Describable? = null

    override val via: String get() = if (convertAction != null) "convert" else defaultVia

    /**
     * Tries the three keys in a fixed order, and the first value that is not negative wins. A
     * missing key yields -1 and is skipped. For example, argConvertToPdfAction absent and
     * argPdfConvertAction = 2 gives PdfConvertService.Action.values()[2].
     */
    private fun Bundle.readConvertAction(): Describable? {
        var action: Describable? = getInt("argConvertToPdfAction", -1).takeIf { it >= 0 }?.let { ConvertToPdfService.Format.values()[it] }
        if (action == null)
            action = getInt("argPdfConvertAction", -1).takeIf { it >= 0 }?.let { PdfConvertService.Action.values()[it] }
        if (action == null)
            action = getInt("argPdfSecurityAction", -1).takeIf { it >= 0 }?.let { SecurityAction.values()[it] }
        return action
    }

    /**
     * Derived from convertAction on every read, so clearing the action also changes the mode.
     * MERGE_PDF is the only action that allows several selections.
     */
    override val selectionMode: ProjectViewHolder.SelectionMode
        get() = convertAction.let {
            when (it) {
                null -> ProjectViewHolder.SelectionMode.NONE
                PdfConvertService.Action.MERGE_PDF -> ProjectViewHolder.SelectionMode.MULTI
                else -> ProjectViewHolder.SelectionMode.SINGLE
            }
        }

    override val screen: Screen = Screen.USER_PDFS
    override val layoutId: Int get() = R.layout.fragment_user_pdfs
    override val showBrandingInsteadOfTitle: Boolean get() = true
    /**
     * Ads are left out for the whole convert flow.
     */
    override val showAds: Boolean get() = !convertFlow && OurAdList.NATIVE.isEnabledFor(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts from an empty selection, then restores the positions saved before recreation.
        selectedProjectsIndices.clear()
        savedInstanceState?.getIntegerArrayList(SELECTION)?.let {
            selectedProjectsIndices.addAll(it)
        }
        importFlow = arguments?.getBoolean("argEditing") == true

        createFlow = arguments?.getBoolean("argCreateFlow") == true

        // An argument action marks a convert flow and brings the project to act on. Without one,
        // an action saved by onSaveInstanceState, such as a running merge, is restored instead.
        convertAction = arguments?.readConvertAction()
        convertFlow = convertAction != null
        if (convertFlow)
            pendingProject = arguments?.readProject()
        else
            convertAction = savedInstanceState?.readConvertAction()
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        if (convertAction == PdfConvertService.Action.MERGE_PDF) {
            activity?.menuInflater?.inflate(R.menu.merge, menu)
            projects.button.mergeSelectedPdfs.INSTANCE.set(menu?.findItem(R.id.merge))
        }

        // The hint about tapping projects is shown only when several items may be picked.
        mode?.subtitle = if (selectionMode == ProjectViewHolder.SelectionMode.MULTI) str(R.string.tap_projects_to_select_them) else null

        actionMode = mode
        toolbarActivity?.setInActionMode(true)

        // In merge mode, a remote project already selected first only needs its rows redrawn. If
        // the cache holds a non-empty folder list for the active company, the rows are reloaded
        // and the list refreshed instead.
        if (selectionMode == ProjectViewHolder.SelectionMode.MULTI) {
            val selectedProject = selectedProjectsIndices.firstOrNull()?.let { items.getOrNull(it) as? Project }
            if (selectedProject != null && !selectedProject.isLocal) {
                refreshSelectedItems()
                return true
            }
            if (Cache.folders["${Screen.PROJECT_FOLDERS.name}_${getActiveCompanyIdBase()}"].let { it as? List<*> }?.isEmpty() == false) {
                refreshSelectedItems(reload = true)
                refresh()
                return true
            }
        }

        refreshSelectedItems()
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        super.onDestroyActionMode(mode)

        // Read before convertAction is cleared, because selectionMode is computed from it and
        // would otherwise already report NONE.
        val mode = selectionMode
        convertAction = null
        selectedProjectsIndices.clear()
        if (convertFlow) {
            convertFlow = false
            convertAction = null
            updateTitle("")

            // A single-select convert flow opened in a folder other than 0 sends cmdOpenFolder
            // with 0 before the list restarts.
            if (mode == ProjectViewHolder.SelectionMode.SINGLE && folderId != 0L)
                Event("cmdOpenFolder", long = 0L).send()
            refreshFromStart()
        } else {
            // Outside a convert flow the list stays as it is, and only the rows lose their
            // selection marks.
            refreshSelectedItems(reload = true)
        }
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mode?.title = if (selectionMode == ProjectViewHolder.SelectionMode.MULTI) {
            // In merge mode the menu is tinted disabled until at least two items are picked,
            // matching the check in onActionItemClicked. For example, one pick shows the
            // d_selected text with 1 and a greyed menu.
            menu?.tint = if (selectedProjectsIndices.size > 1) defaultColor() else activity.disabledColor()
            formattedString(R.string.d_selected, selectedProjectsIndices.size)
        } else {
            // A PdfConvertService.Action may supply its own title. Any other action, or a null
            // title, falls back to the generic prompt.
            convertAction.let {
                if (it is PdfConvertService.Action)
                    it.title ?: str(R.string.select_a_file)
                else
                    str(R.string.select_a_file)
            }
        }
        // A convert flow that was handed a project in "argProject" and still has nothing selected
        // closes itself. The finish is posted through runDelayed instead of being called inside
        // this prepare callback.
        if (convertFlow && selectedProjectsIndices.isEmpty()) {
            if (arguments?.getString("argProject") != null)
                runDelayed { mode?.finish() }
        }

        return true
    }

    override fun onResume() {
        super.onResume()
        // Three cases. A merge whose target is found and whose permissions are granted starts at
        // once. With no target, and either no pending project or no merge, selection starts or the
        // create-flow title is set. Any other case sets pendingMerge, so updateItems retries once
        // items arrive.
        val merging = convertAction == PdfConvertService.Action.MERGE_PDF
        val mergeTarget = if (merging) (pendingProject as? Project)?.let { findProject(it.id, it.isLocal) } else null
        if (mergeTarget != null && checkPermissions(9001, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startMerge(mergeTarget)
        } else if (mergeTarget == null && (pendingProject == null || !merging)) {
            if (convertAction != null && actionMode == null)
                startSelection(null)
            else if (createFlow)
                activity?.setTitle(R.string.select_a_file)
        } else {
            pendingMerge = true
        }
    }

    /**
     * The subclass handling gets the first chance, and the inherited press behaviour runs only
     * when it returns false.
     */
    override fun onCellPress(project: ProjectItem): Unit =
        if (!handleCellPress(items.indexOf(project), project)) super.onCellPress(project) else Unit

    override fun handleCellPress(i: Int, project: ProjectItem): Boolean {
        // The create flow takes priority over any action mode. Every press there is consumed, and
        // the pressed item is imported or used as a source.
        if (createFlow) {
            if (importFlow)
                importProject(project)
            else
                createFromProject(project)
            return true
        }

        // Outside the action mode, or for items that are not Project, the press is left to the
        // superclass.
        if (actionMode == null || project !is Project)
            return false

        return when (val action = convertAction) {
            is PdfConvertService.Action -> {
                val format = action.exportFormat
                if (format != null) {
                    // JPG and PNG exports are never gated. Other formats of a remote project are
                    // gated while PDFs are locked, when the project is imported or design PDF
                    // downloads are paid.
                    if (format != ExportFormat.JPG && format != ExportFormat.PNG &&
                        (project.isImported || isPdfDownloadPaidForDesigns()) && !project.isLocal && !isPdfUnlocked()
                    ) {
                        setProgressVisibility(View.VISIBLE)
                        // Usage is refreshed before deciding. If that unlocks PDFs, the recursive
                        // call passes the gate and exports. Otherwise the share dialog is shown
                        // when "prefsKeyFreePdfDownloads" is set, else the upgrade screen opens.
                        activity.refreshUsage { success ->
                            setProgressVisibility(View.GONE)
                            if (!success)
                                showError()
                            else if (isPdfUnlocked())
                                handleCellPress(i, project)
                            else if (defaultPreferences().readFlag("prefsKeyFreePdfDownloads"))
                                toolbarActivity?.showDialog(DialogScreen.SHARE_YOUR_LOVE.create().withArgs(Pair("argReason", "Download PDF")), true)
                            else
                                activity.openUpgrade("Download${if (project.isImported) " imported" else ""} PDF")
                        }
                    } else {
                        holderForProject(project)?.withProjectDetails(project, true, true) { item: ProjectItem ->
                            val single = format.supportsMultiplePages || project.pages.size == 1
                            if (!single) {
                                pendingProject = item
                                pendingExportFormat = format
                                pendingMerge = false
                            }
                            exportPdf(item as Project, format, via)
                            if (single)
                                actionMode?.finish()
                        }
                    }
                } else if (action == PdfConvertService.Action.MERGE_PDF) {
                    when {
                        // remove returns true when the position was already picked, which turns
                        // the press into a toggle. Every other picked row is redrawn, because its
                        // selection number may shift.
                        selectedProjectsIndices.remove(i) ->
                            selectedProjectsIndices.forEach { idx -> notifyItemChanged(idx) }
                        else -> selectedProjectsIndices.add(i)
                    }
                    notifyItemChanged(i)
                    // Invalidating re-runs onPrepareActionMode, so the count in the title and the
                    // menu tint follow the selection.
                    actionMode?.invalidate()
                } else {
                    throw IllegalStateException("Impossible")
                }
                true
            }
            is SecurityAction -> {
                // Mirrors the export gate. Local projects, unlocked PDFs, or designs that are
                // neither imported nor paid get the action. Anything else opens the upgrade
                // screen.
                if ((!project.isImported && !isPdfDownloadPaidForDesigns()) || project.isLocal || isPdfUnlocked()) {
                    holderForProject(project)?.withProjectDetails(project, true, true) { item: ProjectItem ->
                        applySecurityAction(action, item as Project) { actionMode?.finish() }
                    }
                } else
                    activity.openUpgrade("Download${if (project.isImported) " imported" else ""} PDF")
                true
            }
            else -> false
        }
    }

    override fun itemsIfNoNetwork(): List<ProjectItem> =
        if (!createFlow) {
            // A security action that does not use projects shows an empty list, and so does the
            // create flow.
            val security = convertAction as? SecurityAction
            if (security != null && !security.usesProjects)
                emptyList()
            else
                super.itemsIfNoNetwork()
        } else {
            emptyList()
        }

    /**
     * The PDFs made or downloaded on the device (the stored list, newest first), each at its file path and in its
     * folder as stored for it.
     */
    override fun devicePdfs(folder: Long): List<Project> = getUserPreferences().run {
        // Unreadable or missing JSON yields an empty list, not an exception.
        val urls = runCatching { gson().fromJson<List<String>>(getString("prefsKeyPdfUrls", "[]"), StringListTypeToken().type) }.getOrNull().orEmpty()
        urls.mapNotNull { url ->
            val filePath = getString("prefsKeyPdfFilePathForUrl_$url", url)!!
            val folderId = getLong("prefsKeyPdfFolderIdForPath_$filePath")
            // Only PDFs stored for the requested folder are kept. The URL order of the stored list
            // is preserved.
            if (folderId != folder) null
            else Project.createProject(url, this, getString("prefsKeyNameForUrl_$url", null) ?: File(filePath).name, filePath, folderId = folderId)
        }
    }

    /**
     * Same gate as refreshFromNetwork: no initial network load in the create flow or for a
     * security action without projects.
     */
    override val doInitialRefreshFromNetwork: Boolean
        get() {
            if (!createFlow) {
                val security = convertAction as? SecurityAction
                if ((security == null || security.usesProjects) && super.doInitialRefreshFromNetwork)
                    return true
            }

            return false
        }

    /**
     * Paging follows the same gate, so local-only lists never request further pages.
     */
    override fun isPaginated(): Boolean {
            if (!createFlow) {
                val security = convertAction as? SecurityAction
                if ((security == null || security.usesProjects) && super.isPaginated())
                    return true
            }

            return false
        }

    override fun refreshFromNetwork() {
        if (!createFlow) {
            val security = convertAction as? SecurityAction
            if (security == null || security.usesProjects) {
                super.refreshFromNetwork()
                return
            }
        }
        // When the network is skipped, the refresh indicator is still stopped so the list does not
        // stay in a loading state.
        stopRefreshing()
    }

    /**
     * During the action mode the button appears only for merging, where a press adds a file from
     * the device.
     */
    override val showFab: Boolean
        get() = if (actionMode != null) selectionMode == ProjectViewHolder.SelectionMode.MULTI else super.showFab

    /**
     * Does nothing without an action. A given project is preselected first, so it becomes number 1
     * of a merge.
     */
    private fun startSelection(project: Project?) {
        if (convertAction != null) {
            project?.let {
                val index = items.indexOf(it)
                selectedProjectsIndices.add(index)
                notifyItemChanged(index)
            }
            contentView()?.startActionMode(this)
        }
    }

    /**
     * Positions at or after the insert point move up by one. For example, a selection of [2, 5]
     * with an insert at 3 becomes [2, 6].
     */
    override fun add(index: Int, item: ProjectItem) {
        val iterator = selectedProjectsIndices.listIterator()
        while (iterator.hasNext()) {
            val i = iterator.next()
            if (i >= index) iterator.set(i + 1)
        }
        // Cached positions are cleared because every row from the insert point on has moved.
        positionCache.clear()

        super.add(index, item)
    }

    /**
     * The removed row leaves the selection, and later positions move down by one. For example, [2,
     * 5] with position 2 removed becomes [4].
     */
    override fun remove(index: Int): ProjectItem? {
        selectedProjectsIndices.remove(index)
        val iterator = selectedProjectsIndices.listIterator()
        while (iterator.hasNext()) {
            val i = iterator.next()
            if (i >= index) iterator.set(i - 1)
        }
        positionCache.clear()

        return super.remove(index)
    }

    override fun isSelected(index: Int) = selectedProjectsIndices.contains(index)

    /**
     * The number is 1-based in the order of picking. For example, with [5, 2], position 2 shows
     * number 2 and position 3 shows nothing.
     */
    override fun getSelectionNumber(index: Int): Int? = selectedProjectsIndices.indexOf(index).let { if (it < 0) null else it + 1 }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.merge -> {
                if (selectedProjectsIndices.size > 1) {
                    // Projects keep the order in which they were picked, and positions that no
                    // longer hold a Project are skipped.
                    val selectedProjects = ArrayList<Project>().let { selectedProjects ->
                        selectedProjectsIndices.forEach { index ->
                            val project = items.getOrNull(index) as? Project
                            if (project != null)
                                selectedProjects.add(project)
                        }
                        selectedProjects
                    }

                    // The mode closes only when mergePdfs returns true.
                    if (mergePdfs(selectedProjects, via))
                        mode?.finish()
                } else {
                    showSnackbar(R.string.tap_projects_to_select_them, color = colorFor(R.color.error))
                }
                true
            }
            else -> false
        }
    }

    override fun updateItems(collection: Collection<ProjectItem>?) {
        super.updateItems(collection)
        if (collection != null) {
            // Resumes a merge that onResume deferred once a non-empty list arrives. pendingMerge
            // is cleared only when the target is found and permissions are granted, so later
            // updates keep retrying until then.
            if (collection.isNotEmpty() && pendingMerge && convertAction == PdfConvertService.Action.MERGE_PDF) {
                (pendingProject as? Project)?.let { mergeTarget ->
                    findProject(mergeTarget.id, mergeTarget.isLocal)
                }?.let { target ->
                    if (checkPermissions(9001, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        pendingMerge = false
                        startMerge(target)
                    }
                }
            }
        }
    }

    override fun startMerge(target: Project) {
        // Clearing the pending project stops onResume and updateItems from starting the same merge
        // again.
        pendingProject = null
        convertAction = PdfConvertService.Action.MERGE_PDF
        // With an active search query the list is reloaded from its first page before the target
        // is preselected.
        if (searchQuery.isNotEmpty())
            refreshFromStart()
        startSelection(target)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val action = convertAction
        when {
            // Request code 9001 is shared with the merge checks. Only a granted request during a
            // security action is handled here, applying the action to the pending project and
            // clearing all pending state.
            requestCode == 9001 && action is SecurityAction && !grantResults.isPermissionDenied() -> {
                (pendingProject as? Project)?.let { project ->
                    applySecurityAction(action, project) { actionMode?.finish() }
                }
                pendingProject = null
                pendingExportFormat = null
                pendingMerge = false
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onEventMainThread(event: Event) {
        // Without an action mode, or with mode NONE, every event goes to the superclass unchanged.
        if (actionMode == null) {
            super.onEventMainThread(event)
            return
        }

        when (selectionMode) {
            ProjectViewHolder.SelectionMode.NONE -> {
                super.onEventMainThread(event)
            }
            ProjectViewHolder.SelectionMode.SINGLE -> {
                when (event.type) {
                    "cmdFileSelected" -> {
                        // File picks are matched to this fragment instance by hash code in
                        // event.number.
                        if (event.number == hashCode())
                            toolbarActivity?.let {
                                it.importPdf(event.data as Uri, via, "Add file", folderId) { imported ->
                                    findProject(imported.id, imported.isLocal)
                                }
                            }
                    }
                    "cmdPagesSelected" -> {
                        val merge = pendingProject as? Project
                        // Page events clear the pending export only when they name the pending
                        // project. The mode closes only if at least one page was chosen.
                        if (event.text == merge?.id) {
                            pendingProject = null
                            pendingExportFormat = null
                            if (event.type == "cmdPagesSelected" && (event.data as IntArray).isNotEmpty())
                                actionMode?.finish()
                        }
                        super.onEventMainThread(event)
                    }
                    "cmdPagesSelectionCancelled" -> {
                        val merge = pendingProject as? Project
                        if (event.text == merge?.id) {
                            pendingProject = null
                            pendingExportFormat = null
                        }
                        super.onEventMainThread(event)
                    }
                    else -> super.onEventMainThread(event)
                }
            }
            ProjectViewHolder.SelectionMode.MULTI -> {
                when (event.type) {
                    "cmdMergingPdf" -> actionMode?.finish()
                    "cmdFabPressed" -> {
                        // The FAB event carries 0 under a DrawerActivity and the activity's hash
                        // code otherwise. Only a matching event opens the file picker.
                        if (event.number == (if (activity is DrawerActivity) 0 else activity?.hashCode()))
                            selectPdfFile()
                    }
                    "cmdFileSelected" -> {
                        if (event.number == hashCode())
                            toolbarActivity?.let {
                                // A file added during a merge is pressed on the user's behalf, so
                                // it joins the selection as the next number.
                                it.importPdf(event.data as Uri, via, "Add merge", folderId) { imported ->
                                    findProject(imported.id, imported.isLocal)?.let { project ->
                                        handleCellPress(items.indexOf(project), project)
                                    }
                                }
                            }
                    }
                    else -> super.onEventMainThread(event)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val action = convertAction
        // The key follows the action's type, so readConvertAction restores the same kind. With no
        // action, -1 is written under "argConvertToPdfAction", which reads back as null.
        outState.putInt(
            when (action) {
                is PdfConvertService.Action -> "argPdfConvertAction"
                is SecurityAction -> "argPdfSecurityAction"
                else -> "argConvertToPdfAction"
            },
            action?.index() ?: -1
        )
        outState.putIntegerArrayList(SELECTION, ArrayList(selectedProjectsIndices))
    }
}
