package com.dorderio.app.model

/** The kind of a section of the home screen. */
enum class HomeSectionType {
    TEMPLATES
}
