package com.dorderio.app.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.UserRepository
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
open class UserProjects : HiltProjectsFragment() {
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

    override fun currentDataKey(): String = dataKeyFor(folderId)

    /** The cache key of the designs in folder [folderId] (0: the top level). */
    private fun dataKeyFor(folderId: Long): String =
        "${currentPage.name}_${getActiveCompanyIdBase()}" + if (folderId != 0L) "_$folderId" else ""

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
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
                    .filter { (it.folderId ?: 0L) == folder }
                    .toMutableList()
                Cache.projects[dataKey] = projects
                if (isAlive() && dataKey == currentDataKey())
                    setItems(projects)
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
