package com.dorderio.app.model

/** A placeholder of a template and the value the user gives it. */
class TemplatePlaceholder(val details: PlaceholderDetails) {
    var value: String? = null
}
