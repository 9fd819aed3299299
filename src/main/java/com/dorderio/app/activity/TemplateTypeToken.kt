/*
 * Gson type token that captures Template for deserialization at runtime.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.Template
import com.google.gson.reflect.TypeToken

class TemplateTypeToken : TypeToken<Template>()
