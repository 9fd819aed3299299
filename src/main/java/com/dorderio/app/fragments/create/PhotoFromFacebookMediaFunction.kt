/*
 * Wraps Media.Companion.photoFromFacebookMedia as a one-argument function, so a JSONObject can be
 * mapped to a Media.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.Media
import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONObject

class PhotoFromFacebookMediaFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    Media.Companion::class.java,
    "photoFromFacebookMedia",
    "photoFromFacebookMedia(Lorg/json/JSONObject;)Lcom/dorderio/app/model/Media;",
    0
), (JSONObject) -> Media {
    /**
     * The receiver must be Media.Companion, or this cast throws.
     */
    override fun invoke(p1: JSONObject): Media =
        (receiver as Media.Companion).photoFromFacebookMedia(p1)
}
