package com.dorderio.app.fragments

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.gson
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.alert
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.showEditTextDialog
import com.dorderio.pdf.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * The folders in one folder of the designs (Screen.PROJECT_FOLDERS; argFolderId, 0 for the top
 * level), from brand/companies/{id}/designs-folders. A tap opens a folder, a long press renames
 * it, its more button removes it once confirmed, and a folder dropped on another moves into it.
 */
class ProjectFolders : RecyclerScreenFragment<Folder>() {
    override val screen = Screen.PROJECT_FOLDERS

    /** The strip above a list shows no empty text of its own. */
    override val showEmptyView: Boolean get() = false

    val folderId: Long get() = arguments?.getLong("argFolderId") ?: 0L

    /** The cache key of the folders in [folderId]. */
    val dataKey: String get() = dataKeyFor(folderId)

    private fun dataKeyFor(folderId: Long) = if (folderId != 0L)
        "Folder_${Screen.PROJECT_FOLDERS.name}_${getActiveCompanyIdBase()}_$folderId"
    else
        "${Screen.PROJECT_FOLDERS.name}_${getActiveCompanyIdBase()}"

    override fun getCache(): List<Folder>? = Cache.folders[dataKey]?.toList()

    override fun refreshFromNetwork() {
        val dataKey = dataKey
        val parent = folderId
        FirestarterK<JSONArray>(lifecycleScope, "brand/companies/%s/designs-folders".format(getActiveCompanyIdBase())) { response ->
            val all = response.data
            if (all != null) {
                val folders = (0 until all.length()).mapNotNull { gson.fromJson(all.getJSONObject(it).toString(), Folder::class.java) }
                    .filter { (it.parentId ?: 0L) == parent }
                    .toMutableList()
                Cache.folders[dataKey] = folders
                if (isAlive()) setItems(folders)
            } else if (isAlive())
                showError()
        }
    }

    /** Shows the cached list again, after another screen changed it. */
    fun recreateList() = setItems(getCache())

    fun refreshAdapter() = adapter?.notifyDataSetChanged()

    fun updateItem(item: Folder) {
        val index = items.indexOf(item)
        if (index > -1) {
            items[index] = item
            adapter?.notifyItemChanged(index + headerCount)
        }
    }

    fun removeItem(item: Folder) {
        val index = items.indexOf(item)
        if (index > -1) {
            items.removeAt(index)
            notifyItemRemoved(index)
            refreshState(0)
        }
    }

    /** Shows a progress dialog with [message] over the screen. */
    fun showProgress(message: Int) {
        toolbarActivity?.showProgress(getString(message))
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdUpdateProjectFolders" -> if (isAlive()) recreateList()
            "cmdUpdateParentIdOfElement" -> (event.data as? Folder)?.let { moveFolder(it, (event.extra as? Folder)?.id ?: 0L) }
        }
    }

    /** Renames [item] to [name] on the backend, then in the list. */
    private fun rename(holder: ViewHolder, item: Folder, name: String) {
        holder.setEditable(false)
        showProgress(R.string.processing)
        val dataKey = dataKey
        FirestarterK<JSONObject>(
            lifecycleScope,
            "brand/companies/%s/designs-folders/%s".format(getActiveCompanyIdBase(), item.id),
            newJsonObject().put("name", name).toRequestBody(),
            method = MethodType.PATCH
        ) { folderRenameResponse(it, item, name, dataKey, this, hashCode(), holder) }
    }

    /** Moves [item] into folder [newParentId] (0: the top level) on the backend, then in the lists. */
    private fun moveFolder(item: Folder, newParentId: Long) {
        if (item.id == newParentId) return
        showProgress(R.string.processing)
        val handler = ProjectFoldersDropHandler(dataKeyFor(item.parentId ?: 0L), dataKeyFor(newParentId), this, item, null)
        FirestarterK<JSONObject>(
            lifecycleScope,
            "brand/companies/%s/designs-folders/%s".format(getActiveCompanyIdBase(), item.id),
            newJsonObject().put("folder", if (newParentId != 0L) newParentId else JSONObject.NULL).toRequestBody(),
            method = MethodType.PATCH
        ) {
            if (it.status == 200) item.parentId = newParentId.takeIf { id -> id != 0L }
            handler(it)
        }
    }

    override fun getItemLayoutId(viewType: Int) = R.layout.item_project_folder

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<Folder> = ViewHolder(v)

    inner class ViewHolder(v: View) : ItemViewHolder(v), FolderDragListener.DropProvider {
        private val tvName: TextView = v.findViewById(R.id.tvName)
        private var folder: Folder? = null

        override val parent: Any? get() = folder

        override fun bind(position: Int, item: Folder) {
            folder = item
            tvName.text = item.name
            itemView.setOnClickListener { Event("cmdOpenFolder", long = item.id).post() }
            itemView.setOnLongClickListener {
                activity?.showEditTextDialog(R.string.rename, R.string.folder_name, currentValue = item.name) { name ->
                    if (name.isEmpty()) R.string.add_name else {
                        rename(this, item, name)
                        null
                    }
                }
                true
            }
            itemView.findViewById<View>(R.id.bMore).setOnClickListener {
                activity?.run { alert(item.name, getString(R.string.remove), FolderOptionsAlert(this@ProjectFolders, item)).showDialog() }
            }
        }

        /** Lets the row be used, or locks it while a change of its folder runs. */
        fun setEditable(editable: Boolean) {
            itemView.isEnabled = editable
        }
    }
}

/** Hides the progress dialog over [this] list's screen; false when the list has no screen. */
fun com.dorderio.core.base.recycler.Recycler<*>.hideProgress(): Boolean =
    toolbarActivity?.run { hideProgress(); true } ?: false
