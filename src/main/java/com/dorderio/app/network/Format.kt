package com.dorderio.app.network

/** The export formats stand in one enum: ExportFormat. */
typealias Format = com.dorderio.app.utilities.ExportFormat
