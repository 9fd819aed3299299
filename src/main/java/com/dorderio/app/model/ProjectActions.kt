package com.dorderio.app.model

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.showMessage
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.cacheDir
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showSafely
import com.dorderio.pdf.R
import java.io.File
import org.json.JSONObject

/**
 * The delete/archive action of the designs list: asks first, offering to delete only the copy on
 * this device when there is one.
 */
fun Project.remove(activity: ToolbarActivity) {
    activity.alertCompat(R.string.delete_design_question) {
        when {
            isLocalFile && isImported -> {
                positiveButton(R.string.discard, DeleteImportedProjectDiscard(this@remove, activity))
                neutralButton(R.string.delete_local_copy, DeleteImportedProjectLocalCopy(this@remove, activity))
                negativeButton(R.string.cancel, DeleteImportedProjectCancel.noOp)
            }
            isLocalFile && isPdf -> {
                positiveButton(R.string.delete, DeletePdfProjectConfirm(this@remove, activity))
                neutralButton(R.string.delete_local_copy, DeletePdfProjectLocalCopy(this@remove, activity))
                negativeButton(R.string.cancel, DeletePdfProjectCancel.noOp)
            }
            isLocalFile -> {
                positiveButton(R.string.delete, DeleteProjectWithFileConfirm(this@remove, activity))
                neutralButton(R.string.delete_local_copy, DeleteProjectWithFileLocalCopy(this@remove, activity))
                negativeButton(R.string.cancel, DeleteProjectWithFileCancel.noOp)
            }
            else -> {
                positiveButton(R.string.delete, DeleteProjectConfirm(this@remove, activity))
                negativeButton(R.string.cancel, DeleteProjectCancel.noOp)
            }
        }
    }.showSafely()
}

/**
 * Deletes the design on the backend (brand/companies/{company}/designs/{id}); once it is gone
 * there (or was never there), also its copy on this device and its cache entry, and the lists
 * refresh.
 */
fun Project.delete(activity: ToolbarActivity) {
    if (isLocal) {
        discard(activity)
        return
    }
    activity.showProgress()
    FirestarterK<JSONObject>(
        activity.lifecycleScope,
        "brand/companies/%s/designs/%s".format(companyId?.toString() ?: getActiveCompanyIdBase(), designId()),
        method = MethodType.DELETE
    ) { r ->
        activity.hideProgress()
        if (r.success || r.status == 404)
            forget(activity)
        else
            activity.showMessage(R.string.could_not_delete_design)
    }
}

/** Drops a design that is only on this device; one on the backend is deleted there too. */
fun Project.discard(activity: ToolbarActivity) {
    if (isLocal)
        forget(activity)
    else
        delete(activity)
}

/** Deletes the design's files on this device (its local file and its page SVGs); the design stays. */
fun Project.deleteLocalCopy(activity: ToolbarActivity) {
    filePath?.let { File(it).delete() }
    filePath = null
    File(cacheDir, "designSvgCache" + File.separator + id).deleteRecursively()
    if (getCachedProject(id) != null)
        activity.updateProjectInCache(this)
}

private fun Project.forget(activity: ToolbarActivity) {
    deleteLocalCopy(activity)
    activity.removeProjectFromCache(this)
    Event("cmdRefreshProjects", folderId = folderId).post()
}
