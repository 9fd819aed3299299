package com.dorderio.app.model

/**
 * A print order for a design: passed along as the data of the cmdPrintPdfDownloaded event once its
 * print-ready PDF is downloaded. Its [item] names the pages that are printed.
 */
class PrintOrder {
    var id: Long = 0
    var item: Item? = null
    var options: PrintOptions? = null

    /** The ids of the design's pages the order prints, in order. */
    var pages: MutableList<Long>? = null

    /** The order's offer ran out, and it has to be asked for again. */
    var expired = false

    /** What the order prints: the ids of its pages. */
    class Item {
        var ids: List<Int>? = null
    }
}
