package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject

/** [project] was read with its pages: kept in the cache, as a project read from its file is. */
fun onProjectLoaded(project: Project) = cacheProject(project)
