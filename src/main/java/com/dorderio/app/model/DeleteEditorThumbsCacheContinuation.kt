package com.dorderio.app.model

private class DeleteEditorThumbsCacheContinuation { // Deletes the editor thumbnail cache folder
  suspend operator fun invoke() {
    // Removes the folder itself along with its contents, not only the files.
    EditorElement.editorThumbsCacheDir().deleteRecursively()
  }
}
