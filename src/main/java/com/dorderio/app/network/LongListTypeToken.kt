/*
 * Carries the full List<Long> type to Gson despite generic erasure.
 */
package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

class LongListTypeToken : TypeToken<List<Long>>()
