package com.dorderio.app.model

import com.dorderio.core.fragment.OptionItem2
import com.dorderio.pdf.R

/** One segment of a [VideoProject]: a video, an image, a blank or fade part, or its audio. */
class VideoPart(var type: Type) {
    /** The file the part plays, a copy of the [sourcePath] the user picked, and its cached render. */
    var path: String? = null
    var sourcePath: String? = null
    var cachePath: String? = null

    /** The file the part plays, where it has one. */
    fun filePath(): String? = path ?: sourcePath

    val file: java.io.File? get() = filePath()?.let { java.io.File(it) }
    val isImage: Boolean get() = type == Type.IMAGE
    val isVideo: Boolean get() = type == Type.VIDEO

    /** Where the part starts in its video and how long it plays, in milliseconds; the fill colour of a blank part (hex). */
    var startOffset: Long = 0L
    var duration: Long = 0L
    var backgroundColor: String? = null

    /**
     * The kinds of parts. The options list offers them up to BLANK, or up to FADE while a part is
     * being edited, so their order matters; ADD (get the video editor) comes last.
     */
    enum class Type(private val titleRes: Int) : OptionItem2 {
        VIDEO(R.string.video), IMAGE(R.string.image), BLANK(R.string.blank), FADE(R.string.fade),
        AUDIO(R.string.audio), ADD(R.string.get_the_video_editor);

        /** The name the options list shows. */
        fun getTitleRes() = titleRes

        override val titleId: Int get() = titleRes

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
