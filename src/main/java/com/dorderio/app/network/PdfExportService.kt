package com.dorderio.app.network

/** Exports a design as a PDF file, with its progress shown as a notification. */
abstract class PdfExportService : NotificationService()
