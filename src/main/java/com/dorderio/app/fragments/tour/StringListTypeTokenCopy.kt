/*
 * Same as StringListTypeToken: captures List<String> so Gson keeps its generic element type.
 */
package com.dorderio.app.fragments.tour

import com.google.gson.reflect.TypeToken

class StringListTypeTokenCopy : TypeToken<List<String>>()
