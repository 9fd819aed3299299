package com.dorderio.app.utilities

import com.dorderio.app.model.AutomationType
import com.dorderio.app.model.Event

/**
 * Posts the success event of a collection automation for the given folder
 */
fun showCollectionAutomationSuccess(folderId: Long) {
    // Carries the folder ID in ids with no data, unlike template automations, which pass their
    // project ID as data.
    Event(
        "cmdAutomationSuccess",
        type = AutomationType.COLLECTION,
        ids = folderId
    ).post()
}
