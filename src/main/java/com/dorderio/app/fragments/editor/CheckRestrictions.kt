/*
 * Sends a "cmdRestrictionsLoaded" event with the project id as userSettings and the restrictions
 * as subResult.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Event

suspend fun PageOrder.checkRestrictions() {
    Event(
        "cmdRestrictionsLoaded",
        userSettings = project.id,
        subResult = restrictions
    ).send()
}
