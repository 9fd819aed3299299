package com.dorderio.core.util

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import java.io.File
import java.util.Locale

/** Runs [task] off the main thread; its uiThread blocks get [receiver] back on the main thread while it is alive. */
fun <T> runInBackground(receiver: T, task: AnkoAsyncContext<T>.() -> Unit) = receiver.doAsync(task = task)

/** The file extension that a format named by an enum constant takes (JPG -> "jpg"). */
fun extensionOf(format: Enum<*>): String = format.name.lowercase(Locale.US)

/** The absolute, canonical form of a file path. */
fun normalizePath(path: String): String = File(path).canonicalPath

/** Deletes the file, true when it is gone. */
fun File.deleteFile(): Boolean = delete() || !exists()

/** The form a file's path is stored in under the prefsKeyOriginalPathForPath_ keys. */
fun encodePath(path: String): String = normalizePath(path)

/** Whether the file lies in the app's cache folder. */
fun File.isInCache(): Boolean = canonicalPath.startsWith(com.dorderio.core.base.cacheFolder.canonicalPath)

fun logVerbose(message: String?) = ErrorReporter.logVerbose(message)
