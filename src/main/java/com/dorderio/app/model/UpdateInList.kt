package com.dorderio.app.model

/**
 * After [project] was moved out of the list cached under [dataKey] (to another folder): drops it
 * from this list and stores the list again under that key.
 */
fun MutableList<Project>.updateInList(dataKey: String, project: Project) {
    removeAll { it == project }
    putCache(dataKey, this)
}
