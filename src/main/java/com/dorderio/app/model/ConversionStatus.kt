package com.dorderio.app.model

import com.dorderio.core.base.gson
import com.google.gson.annotations.SerializedName

/**
 * State of a file download, upload, conversion or merge as its notification and the projects list
 * show it. It is sent as the data of an Event named eventName, and stored as JSON under its key.
 * Callers name some slots differently (loading or cancelled for failed, isOnlineAudio for done,
 * messageOverride for message, buttonAction for action, existingFiles for filePaths).
 */
class ConversionStatus(
    @SerializedName("event") private val eventName: String,
    id: String? = null,
    notificationId: Int = 0,
    progress: Int = 0,
    failed: Boolean = false,
    done: Boolean = false,
    message: String? = null,
    action: FileAction? = null,
    filePaths: String? = null,
    secondaryProgress: Int? = null,
    loading: Boolean? = null,
    cancelled: Boolean? = null,
    isOnlineAudio: Boolean? = null,
    messageOverride: String? = null,
    buttonAction: FileAction? = null,
    existingFiles: String? = null
) {
    /** The file, URL or project the status is about. */
    @SerializedName("id")
    val id: String = id ?: ""

    @SerializedName("notification_id")
    private val notificationIdValue: Int = notificationId

    @SerializedName("progress")
    val progress: Int = secondaryProgress ?: progress

    /** Running with no progress known yet: the bar only shows that something goes on. */
    val indeterminate: Boolean get() = progress <= 0 && !done && !failed

    @SerializedName("failed")
    val failed: Boolean = loading ?: cancelled ?: failed

    @SerializedName("done")
    val done: Boolean = isOnlineAudio ?: done

    @SerializedName("message")
    val message: String = messageOverride ?: message ?: ""

    @SerializedName("action")
    val action: FileAction? = buttonAction ?: action

    /** JSON list of the resulting files' paths. */
    @SerializedName("file_paths")
    val filePaths: String? = existingFiles ?: filePaths

    /** Name of the conversion that produced this status, to start it again. */
    @SerializedName("action_name")
    var actionName: String? = null

    val item: String get() = id
    val key: String get() = id

    fun eventName(): String = eventName

    fun notificationId(): Int = notificationIdValue

    fun message(): String = message

    fun source(): String = id

    /** Still running: neither finished nor failed. */
    fun isActive(): Boolean = !done && !failed

    fun toJsonString(): String = gson.toJson(this)
}
