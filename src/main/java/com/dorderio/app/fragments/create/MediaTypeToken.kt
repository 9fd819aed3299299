/*
 * Gson TypeToken subclass capturing Media so Gson calls get its type.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.Media
import com.google.gson.reflect.TypeToken

class MediaTypeToken : TypeToken<Media>()
