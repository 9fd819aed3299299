package com.dorderio.app.utilities

/**
 * The video id of a YouTube address ("youtu.be/ID", "youtube.com/watch?v=ID", "youtube.com/embed/ID"),
 * with or without its scheme: its "v" parameter, else its last path segment.
 */
fun cleanUrl(url: String): String =
    Regex("[?&]v=([^&#]+)").find(url)?.groupValues?.get(1)
        ?: url.substringBefore('?').substringBefore('#').trimEnd('/').substringAfterLast('/')
