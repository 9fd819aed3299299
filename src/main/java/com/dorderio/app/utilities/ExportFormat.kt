package com.dorderio.app.utilities

/** The file types a PDF or design is exported, split or converted to, with their file extension. */
enum class ExportFormat(val extension: String) {
    PDF("pdf"),
    SMALL_PDF("pdf"),
    JPG("jpg"),
    PNG("png"),
    DOC("doc")
}
