package com.dorderio.app

/** The properties of an analytics event. */
object EventParams {
    fun of(key: String, value: Any?): Map<String, Any?> = mapOf(key to value)
}
