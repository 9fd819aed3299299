package com.dorderio.app.network

import com.dorderio.app.utilities.Session
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.getActiveCompanyIdInt
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.core.util.ErrorReporter

/** Writes [what] with the current session's id and start to the app's log, which crash reports carry. */
suspend fun Repository.logSession(what: String) {
    val (id, start, _) = Session.awaitIdStartEnd()
    ErrorReporter.log("$what, session $id started $start")
}

/** Fetches the active company workspace anew and keeps it as the active one (its plan and lock state). */
suspend fun Repository.refresh() {
    if (activeCompanyId == null)
        return
    val (company, response) = refreshCompany(getActiveCompanyIdInt())
    if (company != null)
        response.data?.let { setActiveCompany(it) }
}
