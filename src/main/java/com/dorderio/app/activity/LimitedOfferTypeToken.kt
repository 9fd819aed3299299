/*
 * Subclassing TypeToken keeps LimitedOffer as a type argument Gson can read at runtime.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.LimitedOffer
import com.google.gson.reflect.TypeToken

class LimitedOfferTypeToken : TypeToken<LimitedOffer>()
