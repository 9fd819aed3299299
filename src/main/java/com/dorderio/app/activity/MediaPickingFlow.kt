package com.dorderio.app.activity

/**
 * What a media pick is for. Screens hand it on by name, as the "argMediaPickingFlow" string argument,
 * and read it back with valueOf.
 */
enum class MediaPickingFlow {
    ADD_IMAGE,
    AUDIO,
    AUTOMATION_AI_LOGO,
    CONVERT_IMAGE,
    EDITOR_BACKGROUND,
    EDITOR_VIDEO,
    IMAGE_FOR_VIDEO,
    LIBRARY_BACKGROUND,
    LIBRARY_ICON,
    LIBRARY_IMAGE,
    LIBRARY_LOGO,
    LIBRARY_VIDEO,
    REMOVE_BACKGROUND,
    VIDEO
}
