/*
 * Creates an Event named cmdRefreshProjects and posts it, passing no other data.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Event

fun postRefreshProjectsEvent() {
    Event("cmdRefreshProjects").post()
}
