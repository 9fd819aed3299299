package com.dorderio.app.activity.main

import org.json.JSONObject

/** The parameters of an element the editor page is asked to create. */
object ElementJson {
    fun newObject(): JSONObject = JSONObject()
}
