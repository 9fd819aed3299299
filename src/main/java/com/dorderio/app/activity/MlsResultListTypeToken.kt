/*
 * Carries the generic type List<MlsResult.Listing> for Gson deserialization.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.MlsResult
import com.google.gson.reflect.TypeToken

class MlsResultListTypeToken : TypeToken<List<MlsResult.Listing>>()
