/*
 * Gives Gson the runtime type of a nullable Media through a subclass.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.google.gson.reflect.TypeToken

class MediaTypeToken : TypeToken<Media?>()
