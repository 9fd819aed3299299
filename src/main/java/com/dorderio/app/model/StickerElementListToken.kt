/*
 * Captures the generic type List<Media.Version> so that Gson can deserialize such lists.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class StickerElementListToken : TypeToken<List<Media.Version>>()
