package com.dorderio.multiplatform.feature.core.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/** The colour as an ARGB number (the app's colour values). */
fun Color.toLong(): Long = toArgb().toLong() and 0xFFFFFFFFL
