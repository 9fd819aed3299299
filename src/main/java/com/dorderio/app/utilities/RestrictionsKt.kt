package com.dorderio.app.utilities

import org.json.JSONObject

/** The editor functions a screen may not use, by name; none by default. */
fun defaultRestrictions(): JSONObject = JSONObject()

/** True when [function] is marked restricted here. */
fun JSONObject.isFunctionRestricted(function: String): Boolean = optBoolean(function, false)
