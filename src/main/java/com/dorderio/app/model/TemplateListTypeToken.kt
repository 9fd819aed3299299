package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

/**
 * A [TypeToken] for parsing a list of [Template]s.
 */
class TemplateListTypeToken : TypeToken<List<Template>>()
