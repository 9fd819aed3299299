/*
 * Gson TypeToken subclass capturing MediaItem so Gson calls get its type.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.MediaItem
import com.google.gson.reflect.TypeToken

class PaidItemTypeToken : TypeToken<MediaItem>()
