package com.dorderio.app.model

import org.json.JSONObject

/** Something kept as the JSON it was read from ([JoGetter] reads it). */
interface JsonHolder {
    val jo: JSONObject
}
