package com.dorderio.app.network

/** Imports a PDF file as a design, with its progress shown as a notification. */
abstract class PdfImportService : NotificationService()
