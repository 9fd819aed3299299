package com.dorderio.app.fragments.editor

import android.app.Activity
import android.content.Intent
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.activity.main.callEditorWithParams
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage

/**
 * Opens [page], page [number] (from 1) of the design, in the editor, where it is drawn: the editor
 * that [activity] is on this design moves to it; from any other screen the design editor starts.
 * [size] is the size of the preview the caller waits for.
 */
fun Project.openPage(activity: Activity, number: Int, page: ProjectPage, size: String) {
    if (activity is EditorActivity && activity.projectId == id) {
        activity.currentPage = number
        activity.webView?.callEditorWithParams("select_page", page.id.toString())
    } else
        activity.startActivity(Intent(activity, DesignEditorActivity::class.java).putExtra("argProject", toJson()))
}
