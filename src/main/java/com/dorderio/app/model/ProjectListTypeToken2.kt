/*
 * Gson reads List<Project>, element type included, from this generic superclass at runtime.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ProjectListTypeToken2() : TypeToken<List<Project>>()
