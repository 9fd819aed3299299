package com.dorderio.app.activity.main

import android.webkit.JavascriptInterface
import com.dorderio.core.base.runOnUi
import com.dorderio.core.util.logDebug
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The editor page's events. The page posts them through the JS bridge the editor exposes under
 * [NAME] (`AppEvents.post(name, data)`); handlers subscribe by event name and get the data as a JSON
 * object, a JSON array or plain text, on the UI thread.
 */
class EditorEventBus {
    private val handlers = ConcurrentHashMap<String, CopyOnWriteArrayList<(JSONObject?, JSONArray?, String?) -> Unit>>()

    fun subscribe(name: String, handler: (JSONObject?, JSONArray?, String?) -> Unit) {
        handlers.getOrPut(name) { CopyOnWriteArrayList() } += handler
    }

    /** [handler] runs on the next [name] event only. */
    fun addOneTimeEventListener(name: String, handler: (JSONObject?, JSONArray?, String?) -> Unit) {
        lateinit var once: (JSONObject?, JSONArray?, String?) -> Unit
        once = { json, array, text -> handlers[name]?.remove(once); handler(json, array, text) }
        subscribe(name, once)
    }

    /** Called by the page, on the WebView's own thread. */
    @JavascriptInterface
    fun post(name: String, data: String?) {
        logDebug("Editor event $name")
        val text = data?.trim()
        val json = text?.takeIf { it.startsWith("{") }?.let { JSONObject(it) }
        val array = text?.takeIf { it.startsWith("[") }?.let { JSONArray(it) }
        runOnUi {
            handlers[name]?.forEach { it(json, array, if (json == null && array == null) data else null) }
        }
    }

    companion object {
        const val NAME = "AppEvents"
    }
}
