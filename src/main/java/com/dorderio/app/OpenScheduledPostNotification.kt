/*
 * Handles a tapped scheduled-post reminder by sending schedulepost/editpost, which marks the post
 * as posted with a schedule_time formatted from the same Calendar passed to PostItem.update. Only
 * on HTTP 200 does it clear the scheduled-post cache and fire the post-scheduled event on the main
 * dispatcher. Whatever the edit result, it then opens the post through postToApp, using the url
 * and social_network_type from the notification data.
 */
package com.dorderio.app

import android.content.Context
import com.dorderio.app.model.Cache
import com.dorderio.app.model.PostItem
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.postToApp
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.toEnumName
import java.util.Calendar
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Marks the scheduled post as posted, then opens it in its social network app.
 */
val openScheduledPostNotification: suspend (id: String, thisWith: Context, data: JSONObject) -> Unit = { id, thisWith, data ->
    ErrorReporter.log("Push notification REDIRECT to send scheduled post $id from reminder")

    val cal = Calendar.getInstance()
    PostItem.update(cal)

    val json = newJsonObject().put("post_ids", JSONArray().put(id)).put(
            "edit_data",
            JSONObject().put("posted", "1").put("schedule_time", DateSerialization.formatter.format(cal.time))
    )

    if (Dorderio.repository.request("schedulepost/editpost", json.toRequestBody()).status == 200) {
        // Drops the cached scheduled posts, which no longer match the server after this edit.
        Cache.setScheduledPosts(null)

        // sendPostScheduledEvent already has a CoroutineScope receiver, so withContext can run it
        // directly on the main dispatcher.
        withContext(mainDispatcher(), sendPostScheduledEvent)
    }

    postToApp(
            thisWith,
            App.valueOf(data.getString("social_network_type").toEnumName()),
            data.getString("url"),
            id,
            data.optString("text")
    )
}
