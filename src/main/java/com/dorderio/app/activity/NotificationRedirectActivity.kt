/*
 * Turns a notification launch into a JSON payload, taken from the DATA extra or else built from
 * all intent extras. If the payload is non-empty, it records the open and passes the payload to
 * Dorderio.openNotification. It finishes in every case.
 */
package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.trackOpenedNotification
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R
import org.json.JSONObject

class NotificationRedirectActivity : ToolbarActivity() {
    companion object {
        const val DATA = "DATA"
    }

    override val layoutId: Int
        get() = R.layout.activity_container_no_toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a JSON payload, all intent extras are turned into the payload
        val data = if (intent.hasExtra(DATA))
            // DATA must hold a JSON object string, because malformed text makes the JSONObject
            // constructor throw.
            JSONObject(intent.getStringExtra(DATA)!!)
        else JSONObject(intent.extras?.let { extras ->
            LinkedHashMap<String, Any?>().apply { extras.keySet().forEach { put(it, extras.get(it)) } }
        } ?: emptyMap<String, Any?>())

        // An intent with no DATA and no extras gives an empty object, so nothing is tracked or
        // opened.
        if (data.length() > 0) {
            trackOpenedNotification(intent)
            Dorderio.openNotification(this, data, requestCode = 1)
        }

        // Reached whether or not a notification was opened, so this activity never stays on
        // screen.
        finish()
    }
}
