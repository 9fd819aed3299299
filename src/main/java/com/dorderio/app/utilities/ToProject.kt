package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import org.json.JSONObject

/** The project this JSON describes, or null when it is none. */
fun JSONObject.toProject(): Project? = Project.fromJson(toString())?.takeIf { it.id.isNotEmpty() }
