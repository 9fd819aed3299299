package com.dorderio.app.activity

import com.dorderio.app.model.MediaItem
import com.google.gson.reflect.TypeToken

/**
 * Gson type token that captures MediaItem for deserialization at runtime.
 */
class MediaItemTypeToken : TypeToken<MediaItem>()
