/*
 * Gson type token capturing the single Template type for deserialization.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.Template
import com.google.gson.reflect.TypeToken

class TemplateListResponseTypeToken : TypeToken<Template>()
