package com.dorderio.app.model

import android.content.Context

/** Keeps the changed [project] in the cache and tells the open screens of it ("cmdUpdateProject"). */
fun updateProject(context: Context?, project: Project) = cacheProject(project, notify = true)
