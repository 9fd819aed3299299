package com.dorderio.app.fragments.editor

/**
 * What a template-locked element lets the user pick from (RestrictedPicker's list). Passed to the
 * picker by ordinal, as its argument index.
 */
enum class RestrictedContentType {
    text, image, video, logo, icon, background
}
