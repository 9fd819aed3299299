package com.dorderio.app.model

/**
 * A security step applied to a PDF from the PDF list or the tools home: a password that protects
 * a stored project, or redaction of a document opened in the editor. [usesProjects] tells whether
 * the list offers the user's projects (true) or files from the device.
 */
enum class SecurityAction(val usesProjects: Boolean) : Describable {
    PROTECT(true),
    REDACT(false);

    override fun getDescriptionId(): Int? = null
}
