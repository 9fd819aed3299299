package com.dorderio.app.network.ws

import com.dorderio.core.base.gson

/** Reads and writes the pinger's socket frames as JSON (with the app's Gson). */
object Json {
    val mapper = Mapper()

    class Mapper {
        fun <T> readValue(text: String, type: Class<T>): T = gson.fromJson(text, type)

        fun writeValueAsString(value: Any?): String = gson.toJson(value)
    }
}
