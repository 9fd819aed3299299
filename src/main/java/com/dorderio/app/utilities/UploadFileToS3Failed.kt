/*
 * Reports an upload failure as FAILED and unsigned, with optional url and key.
 */
package com.dorderio.app.utilities

private fun uploadFileToS3Failed(completion: ((FileUpload, url: String?, key: String?, signed: Boolean) -> Unit)?, url: String?, key: String?) {
    completion?.invoke(FileUpload.FAILED, url, key, false)
}
