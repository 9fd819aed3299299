/*
 * Wraps an EditorUploader so starting an upload is one call.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.EditorUploader

private class PhotoUploadStarter(private val editorUploader: EditorUploader) {
  fun startUpload() {
    editorUploader.upload()
  }
}
