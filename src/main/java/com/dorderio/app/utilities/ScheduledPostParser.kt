/*
 * Turns one scheduled-post JSON object into a PostItem, or null if a required field is missing or
 * malformed. It matches the post's social target against the known targets and parses the schedule
 * time. Optional design size, board and page data come from the nested additional_data object.
 * Cancellation exceptions are rethrown, and every other failure is logged and gives null.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.PostItem
import com.dorderio.app.model.SchedulePost
import com.dorderio.app.model.Size
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.logException
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.toUpper
import java.util.concurrent.CancellationException
import org.json.JSONObject

class ScheduledPostParser(
    private val context: Context,
    private val socialTargets: List<SchedulePost>
) : Function1<JSONObject, PostItem?> {
    override fun invoke(json: JSONObject): PostItem? {
        return try {
            val id = json.getString("id")
            // design_id must be numeric. It is kept as a string because it is the key in the
            // design_dimensions map, and it is turned back into a Long for the PostItem.
            val designId = json.getLong("design_id").toString()
            val network = json.getString("social_network_type").toUpper()
            val account = json.optStringOrNull("social_network_id") ?: ""
            // Falls back to a target built from the network and account id when no known target matches
            val target = socialTargets.firstOrNull { it.toString() == "$network $account" } ?: SchedulePost(App.valueOf(network), account, account, picture = "")

            // A missing or unparsable schedule_time throws, so the whole post becomes null.
            val date = DateSerialization.dateFormat.parse(json.getString("schedule_time"))!!
            val additionalData = json.getJSONObject("additional_data")
            val designDimensions = additionalData
                .optJSONObject("design_dimensions")
                ?.optJSONObject(designId)
                ?.run {
                    // The size is kept only when both sides are positive. For example, width 1080
                    // with no height gives optInt 0 for the height, so designDimensions is null.
                    Size(optInt("width"), optInt("height"))
                        .takeIf { it.width > 0 && it.height > 0 }
                }
            // If board_name is missing, the board id is also used as the name.
            val boardStatus = additionalData.optStringOrNull("board_id")?.let {
                PostItem.PostStatus(it, additionalData.optString("board_name", it), account)
            }

            val postId = id.toString()

            PostItem(
                mapOf(Pair(target, date) to postId),
                mutableSetOf(target), mutableSetOf(date),
                boardStatus?.let { mutableSetOf(it) } ?: mutableSetOf(), additionalData.optString("link"), additionalData.optString("caption"), additionalData.optString("text"),
                json.optLong("modified_at"), json.getString("post_image"), json.getString("project_id"), designId.toLong(), designDimensions,
                json.optInt("posted") == 1, json.optInt("posted") == 2
            ).apply {
                pageId = additionalData.optLong("page_id")
                pageLastModified = additionalData.optLong("page_last_mod")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logException(6, e)
            null
        }
    }
}
