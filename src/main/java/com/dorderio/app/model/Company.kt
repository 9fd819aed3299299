package com.dorderio.app.model

import com.dorderio.app.Dorderio
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * A workspace (brand/companies/{id}) the user belongs to, read from its JSON. individual marks the
 * user's own workspace; canSkipInvite lets a public workspace be joined without an invite.
 */
class Company(jo: JSONObject, val individual: Boolean = false, val canSkipInvite: Boolean = false) {
    var id: Long = 0L
    var name: String = ""
    var domain: String? = null
    var logoUrl: String? = null
    var plan: String? = null
    var client: String? = null
    var expired: Boolean = false
    var isLicensed: Boolean = false
    var expiresAt: String? = null
    var roles: List<String> = emptyList()
    var hasPro: Boolean = false
    var hasPrint: Boolean = false
    var isCustomizationTrial: Boolean = false
    var customizationInProgress: Boolean = false
    var mls: String? = null
    var mlsIds: List<String>? = null
    /** The MLS searches the workspace offers: search key to an example ("mls.city:Boston"). */
    var mlsSearchTypes: Map<String, String>? = null
    /** The listing fields an MLS result's title and description are made of. */
    var mlsListFields: List<String>? = null
    var mlsDetailFields: List<String>? = null
    var details: JSONObject? = null
    var automationSettings: JSONObject? = null
    var propagateTemplates: Boolean = false
    var automationProgress: Int? = null
    var placeholderIds: List<String>? = null
    var placeholderNames: List<String>? = null
    var placeholderValues: Map<String, String>? = null

    /** The workspace this one belongs to ("parent"); none for a top one. */
    var parent: Company? = null

    init {
        updateFromJson(jo)
    }

    val subscriptionPlan: String? get() = plan

    /** An enterprise client's workspace. */
    val enterprise: Boolean get() = client == "enterprise"

    /** The workspace's domain without a leading "www.". */
    val primaryDomain: String? get() = domain?.removePrefix("www.")

    fun hasExpiry(): Boolean = !expiresAt.isNullOrEmpty()

    fun rootCompany(): Company = parent?.rootCompany() ?: this

    /** The industry the workspace was set up for (its details' "industry"). */
    val industry: String get() = details?.optString("industry").orEmpty()

    /** A workspace without its own domain is set up first (UpdateWorkspace: its name and domain). */
    fun needsWorkspaceSetup(): Boolean = domain.isNullOrEmpty()

    /** Whether the user holds all of the given roles here. */
    fun hasRoles(required: Collection<String>): Boolean = roles.containsAll(required)

    /** Sets the fields the JSON holds; others keep their values. */
    fun updateFromJson(jo: JSONObject) {
        if (jo.has("id")) id = jo.optLong("id")
        if (jo.has("name")) name = jo.optString("name")
        if (jo.has("domain")) domain = if (jo.isNull("domain")) null else jo.optString("domain")
        if (jo.has("logo")) logoUrl = jo.optString("logo")
        if (jo.has("subscription_plan")) plan = jo.optString("subscription_plan")
        if (jo.has("client")) client = jo.optString("client")
        if (jo.has("expired")) expired = jo.optBoolean("expired")
        if (jo.has("is_licensed")) isLicensed = jo.optBoolean("is_licensed")
        if (jo.has("expires_at")) expiresAt = jo.optString("expires_at").takeIf { it != "null" }
        jo.optJSONArray("roles")?.let { a -> roles = List(a.length()) { a.optString(it) } }
        if (jo.has("has_pro")) hasPro = jo.optBoolean("has_pro")
        if (jo.has("has_print")) hasPrint = jo.optBoolean("has_print")
        if (jo.has("is_customization_trial")) isCustomizationTrial = jo.optBoolean("is_customization_trial")
        if (jo.has("customization_in_progress")) customizationInProgress = jo.optBoolean("customization_in_progress")
        if (jo.has("mls")) mls = jo.optString("mls")
        jo.optJSONArray("mls_ids")?.let { a -> mlsIds = List(a.length()) { a.optString(it) } }
        jo.optJSONObject("mls_search_types")?.let { o -> mlsSearchTypes = o.keys().asSequence().associateWith { o.optString(it) } }
        jo.optJSONArray("mls_list_fields")?.let { a -> mlsListFields = List(a.length()) { a.optString(it) } }
        jo.optJSONArray("mls_detail_fields")?.let { a -> mlsDetailFields = List(a.length()) { a.optString(it) } }
        jo.optJSONObject("details")?.let { details = it }
        jo.optJSONObject("parent")?.let { parent = Company(it) }
        jo.optJSONObject("automation_settings")?.let { automationSettings = it }
        if (jo.has("propagate_templates")) propagateTemplates = jo.optBoolean("propagate_templates")
        jo.optJSONArray("placeholder_ids")?.let { a -> placeholderIds = List(a.length()) { a.optString(it) } }
        jo.optJSONArray("placeholder_names")?.let { a -> placeholderNames = List(a.length()) { a.optString(it) } }
        jo.optJSONObject("placeholder_values")?.let { o -> placeholderValues = o.keys().asSequence().associateWith { o.optString(it) } }
    }

    override fun equals(other: Any?): Boolean = other is Company && other.id == id

    override fun hashCode(): Int = id.hashCode()

    companion object {
        /** The date format of the backend's dates (invite dates, expiry), in UTC. */
        fun defaultDateFormat(): SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    /** A templates account: a workspace whose templates go out to the workspaces linked to it. */
    val isTemplatesAccount: Boolean get() = propagateTemplates

    /** The user ids of the workspace's members (brand/companies/{id}/memberships); none when they can't be had. */
    suspend fun getMemberUserIds(): List<Long> =
        Dorderio.repository.execute<JSONArray>("brand/companies/$id/memberships").data?.let { members ->
            (0 until members.length()).mapNotNull { members.optJSONObject(it)?.optJSONObject("user")?.optLong("id") }
        }.orEmpty()
}
