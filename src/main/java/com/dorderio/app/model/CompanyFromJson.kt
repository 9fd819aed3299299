package com.dorderio.app.model

import org.json.JSONObject

/**
 * Converts a JSON object to a Company instance. Invites can be skipped for a public company when the parent company
 * is a customisation preview without an account manager.
 */
class CompanyFromJson(
        private val individual: Boolean,
        private val joCompany: JSONObject
) : (JSONObject) -> Company? {
    /**
     * optBoolean reads a missing flag as false, so skipping needs all three flags present and in
     * favour.
     */
    override fun invoke(it: JSONObject): Company? = Company(it, individual = individual, canSkipInvite = it.optBoolean("is_public_company") && joCompany.optBoolean("is_customisation_preview") && !joCompany.optBoolean("has_account_manager"))
}
