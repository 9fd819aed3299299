package com.dorderio.app.utilities

/**
 * PDFs are kept and opened on this device (the PDF app's bundled annotator): the lists mark a PDF
 * as offline or uploaded, and a PDF kept on the device opens from its file.
 */
val isOfflineEnabled: Boolean
    get() = hasAnnotator
