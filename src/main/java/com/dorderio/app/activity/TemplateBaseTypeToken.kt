/*
 * Gson type token that captures DesignTemplate for deserialization at runtime.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.DesignTemplate
import com.google.gson.reflect.TypeToken

class TemplateBaseTypeToken : TypeToken<DesignTemplate>()
