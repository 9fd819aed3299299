package com.dorderio.app.activity.main

/**
 * True when either the formats list or the sizes list is empty.
 */
val ExportActivity.hasNoFormatsOrSizes get() = viewModel.formats.isEmpty() || viewModel.sizes.isEmpty()
