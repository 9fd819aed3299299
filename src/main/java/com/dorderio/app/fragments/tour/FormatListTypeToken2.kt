/*
 * Gson type token capturing List<FormatItem>, so a JSON array deserializes into format items.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.model.FormatItem
import com.google.gson.reflect.TypeToken

class FormatListTypeToken2 : TypeToken<List<FormatItem>>()
