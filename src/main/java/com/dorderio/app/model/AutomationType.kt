package com.dorderio.app.model

/** What a template automation fills: one template, a collection, or a whole workspace. */
enum class AutomationType {
    TEMPLATE, COLLECTION, WORKSPACE
}
