/*
 * Gson TypeToken subclass that supplies the VideoProject type for (de)serialization.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class VideoProjectTypeToken : TypeToken<VideoProject>()
