package com.dorderio.app.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import com.dorderio.core.fragment.OptionItem
import com.squareup.picasso.Transformation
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

    /** A video part is shown by its frame at [frameTime] (its start) of the video at [videoUrl]. */
    val hasCover: Boolean get() = isVideo
    val videoUrl: String? get() = filePath()
    val frameTime: Long get() = startOffset

    /** The size of the source's frames as last read; the part plays its [reversedPath] copy while [isReversed]. */
    var width = 0
    var height = 0
    var isReversed = false
    var reversedPath: String? = null

    /** The part plays the file at [path]. */
    fun isSameFile(path: String): Boolean = filePath()?.let { java.io.File(it).absolutePath == java.io.File(path).absolutePath } == true

    /** How a fade (a transition between parts) stands for a part when its index is asked: by the part beside it. */
    enum class TransitionLinking { NEAREST_PREFERRING_NEXT }

    /** This part's index in [project]'s parts less [offset]; a fade counts as the part after it, else the one before ([linking]). */
    fun indexIn(project: VideoProject, linking: TransitionLinking, offset: Int): Int {
        val parts = project.parts
        val index = parts.indexOf(this)
        if (type != Type.FADE || linking != TransitionLinking.NEAREST_PREFERRING_NEXT) return index - offset
        return ((index + 1 until parts.size).firstOrNull { parts[it].type != Type.FADE }
            ?: (index - 1 downTo 0).firstOrNull { parts[it].type != Type.FADE } ?: index) - offset
    }

    /** Where the part starts in its video and how long it plays, in milliseconds; the fill colour of a blank part (hex). */
    var startOffset: Long = 0L
    var duration: Long = 0L
    var backgroundColor: String? = null

    /** Sets how long the part plays from a [seconds] value the user entered. */
    fun setDuration(seconds: Int) {
        duration = seconds * 1000L
    }

    /** The part changed within [project]: the project is stored when [changed]. */
    fun update(project: VideoProject, changed: Boolean = true) = project.notifyChanged(changed)

    /** A copy of this part (for a duplicated project). */
    fun clone(): VideoPart = com.dorderio.core.base.gson.fromJson(com.dorderio.core.base.gson.toJson(this), VideoPart::class.java)

    /** Stores [project] with this part as it now is. */
    fun save(project: VideoProject) = project.save()

    /**
     * Imports the media at [uri] into [project] in this part's place, just before it ([VideoProject.importPart]); [callback]
     * gets the new part, which the caller puts in this part's place, or the error.
     */
    suspend fun replaceMedia(
        context: android.content.Context, project: VideoProject, uri: String, fromImage: Boolean, fromGif: Boolean,
        onHeavyProcessing: ((okhttp3.Call) -> Unit)?, callback: (part: VideoPart?, e: Throwable?) -> Unit
    ) = project.importPart(context, uri, fromImage, fromGif, project.parts.indexOf(this), onHeavyProcessing, callback)

    /** The region of its picture the part shows, in fractions of the picture; null for all of it. */
    var crop: RectF? = null

    /** The size of the part's picture (the image, or the video's frames) as its file gives it, null when unread. */
    private val pictureSize: Size?
        get() {
            val file = file?.takeIf { it.exists() } ?: return null
            val size = if (isVideo) MediaMetadataRetriever().run {
                try {
                    setDataSource(file.path)
                    val width = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
                    val height = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
                    if (width != null && height != null) Size(width, height) else null
                } catch (e: RuntimeException) {
                    null
                } finally {
                    release()
                }
            } else BitmapFactory.Options().run {
                inJustDecodeBounds = true
                BitmapFactory.decodeFile(file.path, this)
                Size(outWidth, outHeight)
            }
            return size?.takeIf { it.width > 0f && it.height > 0f }
        }

    /** The part's shown picture (its [crop] of it) scaled to fit within [bounds]; [bounds] when its size is unknown. */
    fun fitInto(bounds: Size): Size {
        val picture = pictureSize ?: return bounds
        val shown = crop?.let { Size(picture.width * it.width(), picture.height * it.height()) } ?: picture
        return shown.fitIn(bounds)
    }

    /** Cuts the part's [crop] out of its picture and scales it to [size]; null when the part shows all of it. */
    fun cropTransformation(size: Size): Transformation? {
        val crop = crop ?: return null
        return object : Transformation {
            override fun transform(source: Bitmap): Bitmap {
                val left = (source.width * crop.left).toInt()
                val top = (source.height * crop.top).toInt()
                val width = ((source.width * crop.width()).toInt()).coerceIn(1, source.width - left)
                val height = ((source.height * crop.height()).toInt()).coerceIn(1, source.height - top)
                val cut = Bitmap.createBitmap(source, left, top, width, height)
                val scaled = Bitmap.createScaledBitmap(cut, size.width.toInt().coerceAtLeast(1), size.height.toInt().coerceAtLeast(1), true)
                if (cut != scaled && cut != source) cut.recycle()
                if (scaled != source) source.recycle()
                return scaled
            }

            override fun key(): String = "crop($crop,${size.width}x${size.height})"
        }
    }

    /**
     * The kinds of parts. The options list offers them up to BLANK, or up to FADE while a part is
     * being edited, so their order matters; ADD (get the video editor) comes last.
     */
    enum class Type(private val titleRes: Int) : OptionItem {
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
