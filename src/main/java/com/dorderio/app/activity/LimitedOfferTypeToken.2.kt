package com.dorderio.app.activity

import com.dorderio.app.model.LimitedOffer
import com.google.gson.reflect.TypeToken

/**
 * Subclass keeps LimitedOffer as the superclass type argument so Gson can read it despite erasure.
 */
internal class LimitedOfferTypeToken : TypeToken<LimitedOffer>()
