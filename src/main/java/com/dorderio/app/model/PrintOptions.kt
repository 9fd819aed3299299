package com.dorderio.app.model

/** The print options of a print order. */
class PrintOptions {
    /** The order's file may be processed on the server before printing. */
    var processable = false
}
