package com.dorderio.app

/** Analytics parameters from alternating keys and values: eventParams("amount", "2") is {amount=2}. */
fun eventParams(vararg keysAndValues: String): Map<String, Any?> =
    keysAndValues.toList().chunked(2).associate { it[0] to it.getOrNull(1) }
