/*
 * The anonymous subclass keeps the TeamData type at runtime for Gson deserialization.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.TeamData
import com.google.gson.reflect.TypeToken

val teamDataTypeToken = object : TypeToken<TeamData>() {}
