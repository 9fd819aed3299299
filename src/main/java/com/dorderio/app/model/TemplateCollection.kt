package com.dorderio.app.model

/**
 * A group of formats a create screen can be limited to (passed on by ordinal as
 * "argTemplatesCollection"): printed formats, in paper units, or social media ones, in px.
 */
enum class TemplateCollection {
    PRINTABLES,
    SOCIAL_MEDIA
}
