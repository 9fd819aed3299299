package com.dorderio.app

/** The properties of an analytics event. */
object EventParams {
    fun of(key: String, value: Any?): Map<String, Any?> = mapOf(key to value)
    fun of(key: String, value: String): Map<String, String> = mapOf(key to value)
}

/** Analytics parameters from alternating keys and values: eventParams("amount", "2") is {amount=2}. */
fun eventParams(vararg keysAndValues: String): Map<String, Any?> =
    keysAndValues.toList().chunked(2).associate { it[0] to it.getOrNull(1) }
