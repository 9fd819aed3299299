package com.dorderio.app.model

import com.dorderio.app.utilities.getActiveCompany

/**
 * A group of formats a create screen can be limited to (passed on by ordinal as
 * "argTemplatesCollection"): printed formats, in paper units, or social media ones, in px.
 */
enum class TemplateCollection {
    PRINTABLES,
    SOCIAL_MEDIA,

    /** The designs the template automation makes for the workspace. */
    AUTOMATED;

    /** Automated designs are made for a workspace, so they need an active company. */
    fun isAvailable(): Boolean = this != AUTOMATED || getActiveCompany() != null
}
