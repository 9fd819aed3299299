/*
 * Gives Gson a TypeToken subclass that carries the Template type argument.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Template
import com.google.gson.reflect.TypeToken

class ProjectOptionsModelTypeToken : TypeToken<Template>()
