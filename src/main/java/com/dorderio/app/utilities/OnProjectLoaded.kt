/*
 * Acts on a loaded project only while the activity exists and is resumed: it stores the project's
 * id and starts the import, or shows a missing-file toast when the project is null.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

fun ScheduledImport.onProjectLoaded(project: Project?) {

  activityRef.get()?.let { host ->
    if (host.isResumedNow()) {
      if (project != null) {
        projectId = project.id
        importProject()
      } else
        toast(toastRef.get(), R.string.the_selected_file_seems_to_be_missing)
    }
  }
}
