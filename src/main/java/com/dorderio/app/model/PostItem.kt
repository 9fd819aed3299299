package com.dorderio.app.model

import com.dorderio.core.util.DateSerialization
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/** A post scheduled to social networks; as JSON it is written as the server lists it (ServerJson). */
@JsonAdapter(PostItem.ServerJson::class)
class PostItem(
    /** The server's post id for each target and time. */
    val postIds: Map<Pair<SchedulePost, Date>, String>,
    val targets: MutableSet<SchedulePost>,
    val dates: MutableSet<Date>,
    val statuses: MutableSet<PostStatus>,
    val link: String,
    val caption: String,
    val text: String,
    val modifiedAt: Long,
    val postImage: String,
    val projectId: String,
    val designId: Long,
    val designDimensions: Size?,
    val isPosted: Boolean,
    /** The server's "posted" 2. */
    val isFailed: Boolean
) {
    /** Where a post goes within a target account, e.g. a board: its [id], [name] and the target's id. */
    data class PostStatus(val id: String, val name: String, val targetId: String)

    /** The page the post shows and that page's last_mod when it was scheduled (additional_data "page_id", "page_last_mod"). */
    var pageId = 0L
    var pageLastModified = 0L

    /** Writes a post in the server's form (its first target and time), so ScheduledPostParser reads it back (e.g. ProjectScheduleComparisonActivity's "item"). */
    class ServerJson : JsonSerializer<PostItem> {
        override fun serialize(src: PostItem, typeOfSrc: Type, context: JsonSerializationContext): JsonElement = JsonObject().apply {
            val entry = src.postIds.entries.firstOrNull()
            val target = entry?.key?.first ?: src.targets.firstOrNull()
            addProperty("id", entry?.value.orEmpty())
            addProperty("design_id", src.designId)
            addProperty("project_id", src.projectId)
            addProperty("social_network_type", target?.app?.name?.lowercase())
            addProperty("social_network_id", target?.id)
            addProperty("schedule_time", (entry?.key?.second ?: src.dates.firstOrNull())?.let { DateSerialization.dateFormat.format(it) })
            addProperty("modified_at", src.modifiedAt)
            addProperty("post_image", src.postImage)
            addProperty("posted", if (src.isPosted) 1 else if (src.isFailed) 2 else 0)
            add("additional_data", JsonObject().apply {
                addProperty("link", src.link)
                addProperty("caption", src.caption)
                addProperty("text", src.text)
                addProperty("page_id", src.pageId)
                addProperty("page_last_mod", src.pageLastModified)
                src.statuses.firstOrNull()?.let { addProperty("board_id", it.id); addProperty("board_name", it.name) }
                src.designDimensions?.let { d ->
                    add("design_dimensions", JsonObject().apply { add(src.designId.toString(), JsonObject().apply { addProperty("width", d.width); addProperty("height", d.height) }) })
                }
            })
        }
    }

    fun imageUrl() = postImage

    /** The post's image at the thumbnails' width (/344/ in place of its size segment). */
    fun thumbnailUrl() = postImage.replace(Regex("/\\d+/(?=[^/]*$)"), "/344/")

    /** Names the post by its server ids (one per target and time). */
    fun key() = postIds.values.sorted().joinToString(",")

    /** A post with no time left on it. */
    fun isHidden() = dates.isEmpty()

    /** A post that still has a network to go to. */
    fun isAvailable() = targets.isNotEmpty()

    companion object {
        /** Drops the seconds: posts are scheduled to the minute. */
        fun adjust(time: Calendar) {
            time.set(Calendar.SECOND, 0)
            time.set(Calendar.MILLISECOND, 0)
        }

        /** Sets [time] to now, to the minute: the moment a post is sent. */
        fun update(time: Calendar) {
            time.timeInMillis = System.currentTimeMillis()
            adjust(time)
        }

        /** Moves a time that has passed to the next minute from now, then drops the seconds. */
        fun checkLater(time: Calendar) {
            val now = Calendar.getInstance()
            if (!time.after(now)) {
                time.timeInMillis = now.timeInMillis
                time.add(Calendar.MINUTE, 1)
            }
            adjust(time)
        }

        /** The time of a post, with its day when [withDate]. */
        fun formatTime(date: Date, withDate: Boolean): String =
            (if (withDate) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT) else DateFormat.getTimeInstance(DateFormat.SHORT)).format(date)

        /** The day of a post, in full when [full]. */
        fun formatDate(date: Date, full: Boolean): String =
            DateFormat.getDateInstance(if (full) DateFormat.FULL else DateFormat.MEDIUM).format(date)

        fun isSameDay(date: Date, day: Calendar): Boolean {
            val other = Calendar.getInstance().apply { time = date }
            return other[Calendar.YEAR] == day[Calendar.YEAR] && other[Calendar.DAY_OF_YEAR] == day[Calendar.DAY_OF_YEAR]
        }
    }
}
