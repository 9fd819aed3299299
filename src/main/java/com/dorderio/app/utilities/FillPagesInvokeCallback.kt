/*
 * Calls the given suspending callback with the project and suspends until it returns.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Project

internal val fillPagesInvokeCallback: suspend (suspend (Project) -> Unit, Project) -> Unit =
    { callback, project -> callback(project) }
