/*
 * Subclasses TypeToken so Gson sees the full List<LimitedOffer> type at runtime.
 */
package com.dorderio.app.network

import com.dorderio.app.model.LimitedOffer
import com.google.gson.reflect.TypeToken

class LimitedOfferListTypeToken : TypeToken<List<LimitedOffer>>()
