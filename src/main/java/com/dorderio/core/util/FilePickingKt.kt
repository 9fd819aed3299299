package com.dorderio.core.util

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import org.json.JSONArray

/** An intent to pick an openable file of [mimeType] from any app that serves content. */
fun contentIntent(mimeType: String): Intent =
    Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType)

/** Whether the array holds [value]. */
fun JSONArray.hasValue(value: Any?): Boolean = (0 until length()).any { opt(it) == value }

/** The result code of a successful activity result for [fragment]. */
@Suppress("UNUSED_PARAMETER")
fun resultOk(fragment: Fragment): Int = Activity.RESULT_OK

/** The value of [value] as analytics report it: its name in lower case with spaces ("ADD_FOLDER" → "add folder"). */
fun analyticsValue(value: Enum<*>): String = value.name.lowercase().replace('_', ' ')

/** [value] as JSON text. */
fun toJsonString(value: Any?): String? = value.toJsonString()

fun toast(fragment: Fragment, message: CharSequence?) = fragment.toast(message)

fun toast(fragment: Fragment, messageId: Int) = fragment.toast(messageId)
