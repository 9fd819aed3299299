/*
 * Captures List<MediaItem.MediaVersion> for Gson, so its element type is MediaVersion, not editor
 * elements.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class EditorElementListTypeToken : TypeToken<List<MediaItem.MediaVersion>>()
