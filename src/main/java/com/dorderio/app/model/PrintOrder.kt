package com.dorderio.app.model

/**
 * A print order for a design: passed along as the data of the cmdPrintPdfDownloaded event once its
 * print-ready PDF is downloaded. Its [item] names the pages that are printed.
 */
class PrintOrder {
    var id: Long = 0
    var item: Item? = null
    var options: PrintOptions? = null

    /** What the order prints: the ids of its pages. */
    class Item {
        var ids: List<Int>? = null
    }
}
