/*
 * Gson type token that makes generic deserialization return a Template.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.Template
import com.google.gson.reflect.TypeToken

class RestrictedTemplateTypeToken : TypeToken<Template>()
