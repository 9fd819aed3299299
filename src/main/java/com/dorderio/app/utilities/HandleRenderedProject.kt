/*
 * Acts on a rendered project. With no project or no pages, it hides the progress indicator and
 * shows an error toast. Otherwise it stores the serialized project in the activity's intent and
 * recreates the activity. Both branches do nothing once the activity is no longer alive.
 */
package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.core.base.Pager
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

fun <T : Pager> handleRenderedProject(pager: T, project: Project?) {
    if (project == null || project.pageCount() <= 0)
        pager.toolbarActivity()?.let {
            it.setProgressVisibility(View.GONE)
            it.toast(R.string.we_could_not_process_your_request_at_this_time)
        }
    else {
        pager.toolbarActivity()?.let {
            // Android keeps the same intent across recreate, so the new instance can read the
            // project under this key.
            it.intent.putExtra("argProject", project.serialize())
            it.recreate()
        }
    }
}

/** The activity the pages are shown in, while it is alive. */
fun Pager.toolbarActivity(): com.dorderio.core.activity.ToolbarActivity? = pagerActivity.takeIf { it.isAlive }
