package com.dorderio.app.model

/**
 * A print order for a design: passed along as the data of the cmdPrintPdfDownloaded event once its
 * print-ready PDF is downloaded.
 */
class PrintOrder
