package com.dorderio.app.fragments.create

import android.widget.Button
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.isPdfEditor
import com.dorderio.app.utilities.microApp

/**
 * The flag comes from isPdfEditor or microApp for two buttons; Communicator AI always gets
 * false.
 */
internal suspend fun TemplatesOverview.AppsViewHolder.bindAppActions(bGetPdfEditor: Button, bGetCommunicatorAi: Button, bGetBookCover: Button) {
    setAppAction(bGetPdfEditor, App.PDF_EDITOR, isPdfEditor)
    setAppAction(bGetCommunicatorAi, App.COMMUNICATOR_AI, false)
    setAppAction(bGetBookCover, App.WATT, microApp == MicroApp.WATT)
}
