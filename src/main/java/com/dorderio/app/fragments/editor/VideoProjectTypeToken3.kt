/*
 * Another Gson type token that captures VideoProject as its type.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoProject
import com.google.gson.reflect.TypeToken

internal class VideoProjectTypeToken3: TypeToken<VideoProject>()
