package com.dorderio.app.utilities

import com.dorderio.app.model.Company
import okhttp3.MediaType.Companion.toMediaType

/** The workspace (company) the user works in, null for a personal account. */
val activeCompany: Company?
    get() = getActiveCompany()

/** A paying user: a personal subscription, or work inside a company. */
val isSubscribedOrCompanyFlow: Boolean
    get() = isPremium() || activeCompany != null

/** The upload policy as the JSON body the server signs. */
fun org.json.JSONObject.toPolicyBody(): okhttp3.RequestBody =
    okhttp3.RequestBody.create("application/json".toMediaType(), toString())
