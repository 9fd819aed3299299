package com.dorderio.app.model

/** A folder a download is filed into, opened as "type:id" once the download completes. */
class ProjectFolder(val type: String, val id: Long)
