package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.TextView
import com.dorderio.app.model.Project
import com.dorderio.app.model.getCachedProject
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R

/**
 * A design's settings ("argProject", the design as JSON or the id of a cached design), in their plainest form: the design's
 * name.
 */
class ProjectSettingsActivity : ToolbarActivity() {
    override val layoutId = R.layout.activity_project_settings

    override fun onCreateView(savedInstanceState: Bundle?) {
        val project = intent.getStringExtra("argProject")?.let { if (it.trimStart().startsWith("{")) Project.fromJson(it) else getCachedProject(it) }
        findViewById<TextView>(R.id.tvTitle).text = project?.title
    }
}
