/*
 * Subclassing keeps List<Project> visible to Gson, so element types survive erasure.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ProjectListTypeToken1() : TypeToken<List<Project>>()
