/*
 * Captures EditorElementItem as a Gson TypeToken for typed deserialization.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class EditorElementItemTypeToken : TypeToken<EditorElementItem>()
