package com.dorderio.app.model

import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/** A post scheduled to social networks. */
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
