package com.dorderio.app.model

import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.nameOf

enum class ExportFlow {
  SHARE, DOWNLOAD, CONVERT, PRINT, SCHEDULE;

  /**
   * Logs an export event. The origin is suffixed with this flow's name, except when sharing.
   */
  fun logExport(from: String) {
    // For example, from "editor" with DOWNLOAD logs "editor_DOWNLOAD", while SHARE logs "editor".
    Analytics.track(
      "Export", mapOf(
        "from" to (if (this == SHARE) from else "${from}_${nameOf(this)}")
      )
    )
  }
}
