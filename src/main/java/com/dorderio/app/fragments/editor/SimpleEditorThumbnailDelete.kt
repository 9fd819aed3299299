package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement

/**
 * @return true if the thumbnail file was deleted
 */
fun deleteElementThumbnail(id: String): Boolean = EditorElement.thumbFileFor(id).delete()
