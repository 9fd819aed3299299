package com.dorderio.core.util

import com.dorderio.app.model.Size

/** [size] as the editor's blank preview reads it ("argPreviewBlankSize"). */
fun blankSizeString(size: Size): String? = size.toJson()
