package com.dorderio.app.utilities

/**
 * This file URL with its size folder (the last folder before the file name, e.g. "/mobile/", "/tab/",
 * "/thumb/") replaced by [folder].
 */
fun String.withSizeFolder(folder: String): String {
    val end = lastIndexOf('/')
    val start = if (end > 0) lastIndexOf('/', end - 1) else -1
    return if (start < 0 || substring(0, start).endsWith("/")) this else substring(0, start) + folder + substring(end + 1)
}

/** The video id of a YouTube link (youtube.com/watch?v=…, youtu.be/…, …/embed/…), or null for any other link. */
val String.youTubeVideoId: String?
    get() = Regex("""^(?:https?://)?(?:www\.|m\.)?(?:youtube\.com/(?:watch\?(?:.*&)?v=|embed/|shorts/)|youtu\.be/)([A-Za-z0-9_-]{11})""")
        .find(this)?.groupValues?.get(1)

/** This file URL in the given size folder (e.g. "/tab/" for tablets' previews). */
fun String.formatTabUrl(folder: String): String = withSizeFolder(folder)
