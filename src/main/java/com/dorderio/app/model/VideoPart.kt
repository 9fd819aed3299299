package com.dorderio.app.model

/** One segment of a [VideoProject]: a video, an image, a blank or fade part, or its audio. */
class VideoPart(var type: Type) {
    /** The file the part plays, a copy of the [sourcePath] the user picked, and its cached render. */
    var path: String? = null
    var sourcePath: String? = null
    var cachePath: String? = null

    /** The file the part plays, where it has one. */
    fun filePath(): String? = path ?: sourcePath

    /**
     * The kinds of parts. The options list offers them up to BLANK, or up to FADE while a part is
     * being edited, so their order matters; ADD (get the video editor) comes last.
     */
    enum class Type {
        VIDEO, IMAGE, BLANK, FADE, AUDIO, ADD;

        companion object {
            private var editing = false

            /** Whether the options list was opened on an existing part (set by the list from its argument). */
            fun isEditing() = editing

            fun setEditing(editing: Boolean) {
                this.editing = editing
            }
        }
    }
}
