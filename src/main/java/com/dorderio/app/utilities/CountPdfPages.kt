package com.dorderio.app.utilities

import com.dorderio.core.util.useSuspending

// Closes the document once the pages are counted, even if counting fails
suspend fun MergedPdf.countPdfPages(): Int = useSuspending { countPages() }
