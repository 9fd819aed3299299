/*
 * Gson type token that captures Template as its generic type.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.Template
import com.google.gson.reflect.TypeToken

class ModelTypeToken : TypeToken<Template>()
