/*
 * Gives the callback the project when its pageCount is zero or more, and null otherwise.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.fillPagesNullIfInvalid(callback: suspend (Project?) -> Unit, project: Project) {
    callback(project.takeIf { it.pageCount >= 0 })
}
