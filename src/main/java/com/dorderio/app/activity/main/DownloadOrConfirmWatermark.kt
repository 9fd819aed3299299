/*
 * Picks a save path from the event: a non-null actionOnSave with a project saves as DOWNLOAD
 * whatever its value is; a checked event downloads; anything else saves anyway.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

internal class DownloadOrConfirmWatermark(
    private val event: Event,
    private val activity: DesignEditorActivity
) : () -> Unit {
    override fun invoke() {
        if (event.actionOnSave != null && activity.project != null)
            activity.saveAs(DesignEditorActivity.ActionOnSave.DOWNLOAD, false)
        else if (event.checked == true)
            activity.download(false)
        else
            activity.saveAnyway("for draft with watermarked Shutterstock images", false)
    }
}
