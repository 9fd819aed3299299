/*
 * Builds JavaScript call strings against the page's AppBridge object and runs them in a WebView.
 * Each helper formats its arguments into a call on the design, editor or permissions namespace. It
 * then hands the call to evaluateJs, which ignores the result, or to evaluateAndDo, which returns
 * the result to a callback on the UI thread. Plain string arguments are quoted through jsLiteral,
 * while JSON arguments are pasted in raw. Callers must therefore pass those JSON arguments as
 * valid JavaScript expressions.
 */
package com.dorderio.app.activity.main

import android.content.Context
import android.webkit.WebView
import androidx.annotation.ColorRes
import com.dorderio.app.utilities.describeForLog
import com.dorderio.core.base.resolveColor
import com.dorderio.core.base.runOnUi
import com.dorderio.core.base.toHex
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.reportError
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Together these produce calls shaped like AppBridge.design.call(...), AppBridge.editor.get(...)
 * or AppBridge.design.set(...); every script built below depends on them.
 */
const val bridgeName = "AppBridge"
const val callName = "call"
const val getName = "get"
const val setName = "set"

/**
 * Wraps the text in double quotes and escapes quotes and backslashes, so a command like say "hi"
 * arrives in JavaScript as one string literal. A null value goes through toString first, so it
 * becomes the quoted text "null", not JavaScript null.
 */
private fun jsLiteral(value: String?): String = JSONObject.quote(value.toString())

/**
 * The color resource is resolved to its hex text and placed inside single quotes without
 * jsLiteral.
 */
fun WebView.setWorkareaBackgroundColor(context: Context, @ColorRes color: Int) =
    evaluateJs("$bridgeName.editor.$callName('set_workarea_background_color', {color: '${context.resolveColor(color).toHex()}'})")

fun WebView.callDesignCommand(command: String) {
    evaluateJs("$bridgeName.design.$callName(${jsLiteral(command)})")
}

fun WebView.callDesignWithParams(param1: String, param2: String) {
    evaluateJs("$bridgeName.design.$callName(${jsLiteral(param1)}, ${jsLiteral(param2)})")
}

fun WebView.callDesignWithParamsAndJson(param1: String, param2: String, jsonParam: String) {
    // jsonParam is inserted unquoted, so a malformed value breaks the whole script rather than
    // arriving as a string.
    evaluateJs("$bridgeName.design.$callName(${jsLiteral(param1)}, ${jsLiteral(param2)}, $jsonParam)")
}

fun WebView.createDesignObject(type: String) {
    evaluateJs("$bridgeName.design.create(${jsLiteral(type)})")
}

fun WebView.createDesignObjectWithParams(type: String, jsonParams: String) {
    evaluateJs("$bridgeName.design.create(${jsLiteral(type)}, $jsonParams)")
}

fun WebView.createDesignObjectAndDo(type: String, jsonParams: String, onError: (Throwable) -> Unit, action: (String) -> Unit) {
    evaluateAndDo("$bridgeName.design.create(${jsLiteral(type)}, $jsonParams)", onError, action)
}

fun WebView.getDesignAndDo(onError: (Throwable) -> Unit, action: (String) -> Unit) {
    evaluateAndDo("$bridgeName.design.$getName()", onError, action)
}

fun WebView.getDesignWithParamsAndDo(param1: String, param2: String, onError: (Throwable) -> Unit, action: (String) -> Unit) {
    evaluateAndDo("$bridgeName.design.$getName(${jsLiteral(param1)}, ${jsLiteral(param2)})", onError, action)
}

fun WebView.getDesignWithParamAndDo(param1: String, onError: (Throwable) -> Unit, action: (String) -> Unit) {
    evaluateAndDo("$bridgeName.design.$getName(${jsLiteral(param1)})", onError, action)
}

/**
 * If the result can't be parsed as a JSONObject, the failure is reported and action still runs
 * with null. An exception thrown by action itself goes to onError through evaluateAndDo.
 */
fun WebView.getDesignAsJsonAndDo(param1: String, onError: (Throwable) -> Unit, action: (JSONObject?) -> Unit) {
    evaluateAndDo("$bridgeName.design.$getName(${jsLiteral(param1)})", onError) { s ->
        logDebug("WebView got data: $s")

        val json = try {
            JSONObject(s)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            reportError(Exception("designGet - Failed to create json from string: $s, param: $param1", e))
            null
        }
        action(json)
    }
}

fun WebView.setDesign(jsonParams: String) {
    evaluateJs("$bridgeName.design.$setName($jsonParams)")
}

fun WebView.setDesignWithName(type: String?, jsonParams: String) {
    evaluateJs("$bridgeName.design.$setName(${jsLiteral(type)}, $jsonParams)")
}

fun WebView.callEditorCommand(command: String) {
    evaluateJs("$bridgeName.editor.$callName(${jsLiteral(command)})")
}

fun WebView.callEditorWithParams(param1: String, param2: String) {
    evaluateJs("$bridgeName.editor.$callName(${jsLiteral(param1)}, ${jsLiteral(param2)})")
}

fun WebView.callEditorWithParamsAndJson(param1: String, param2: String, jsonParam: String) {
    evaluateJs("$bridgeName.editor.$callName(${jsLiteral(param1)}, ${jsLiteral(param2)}, $jsonParam)")
}

fun WebView.callEditorWithJson(param: String, jsonParam: String) {
    evaluateJs("$bridgeName.editor.$callName(${jsLiteral(param)}, $jsonParam)")
}

fun WebView.getEditorValue(command: String) {
    // This runs through evaluateJs, so whatever the editor returns is discarded. Use
    // getEditorAndDo to receive the value.
    evaluateJs("$bridgeName.editor.$getName(${jsLiteral(command)})")
}

fun WebView.getEditorWithParams(param1: String, param2: String) {
    evaluateJs("$bridgeName.editor.$getName(${jsLiteral(param1)}, ${jsLiteral(param2)})")
}

fun WebView.getEditorWithParamsAndDo(param1: String, param2: String, onError: (Throwable) -> Unit, action: (String) -> Unit) {
    evaluateAndDo("$bridgeName.editor.$getName(${jsLiteral(param1)}, ${jsLiteral(param2)})", onError, action)
}

/** Asks the editor for [param1]'s [param2] (the history's "current" version); [action] gets it while [isAlive] holds. */
fun WebView.compareVersions(isAlive: () -> Boolean, param1: String, param2: String, action: (String) -> Unit) =
    getEditorWithParamsAndDo(param1, param2, { logThrowable(6, it) }) { if (isAlive()) action(it) }

fun WebView.getEditorAndDo(command: String, onError: (Throwable) -> Unit, action: (String) -> Unit) {
    evaluateAndDo("$bridgeName.editor.$getName(${jsLiteral(command)})", onError, action)
}

/**
 * Returns null once the script has been handed to the WebView, or the Throwable if
 * evaluateJavascript threw. CancellationException is always rethrown rather than returned.
 */
fun WebView.evaluateAndDo(jsString: String, onError: (Throwable) -> Unit, action: (String) -> Unit) =
    try {
        logDebug("WebViewAppBridge evaluateAndDo: <$jsString>")
        logInfo("evalAndDo: ${jsString.describeForLog()}")
        // The WebView passes the script's value as JSON-encoded text, so a string result arrives
        // with its own quotes.
        evaluateJavascript(jsString) { result ->
            try {
                // The result is handled on the UI thread; failures are passed to onError
                runOnUi {
                    try {
                        action(result)
                    } catch (t: Throwable) {
                        if (t is CancellationException) throw t
                        // The wrapped error carries both the script and the raw result, which lets
                        // onError see what the page returned.
                        onError(Exception("Failed to make WebView call: $jsString, got <<<$result>>>", t))
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                // This outer catch only sees failures from runOnUi itself; failures inside action
                // are already routed to onError above.
                logThrowable(6, e)
            }
        }
        null
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        logThrowable(6, e)
        e
    }

fun WebView.getRestrictions(callback: (JSONObject) -> Unit) {
    // onError is an empty lambda here, so a result that isn't a JSON object, or an exception from
    // callback, is dropped without a log.
    evaluateAndDo("$bridgeName.permissions.getDefaults()", { }) {
        callback(JSONObject(it))
    }
}

/**
 * Fire-and-forget: the empty callback discards the result, and the return value follows the same
 * null-or-Throwable rule as evaluateAndDo.
 */
fun WebView.evaluateJs(jsString: String) =
    try {
        logDebug("WebViewAppBridge jsString: <$jsString>")
        logInfo("runJs: ${jsString.describeForLog()}")
        evaluateJavascript(jsString) { }
        null
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        logThrowable(6, e)
        e
    }
