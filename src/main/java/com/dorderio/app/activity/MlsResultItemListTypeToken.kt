/*
 * Gives Gson the full generic list type, which erasure would lose.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.MlsResult
import com.google.gson.reflect.TypeToken

class MlsResultItemListTypeToken : TypeToken<List<MlsResult.MlsResultItem>>()
