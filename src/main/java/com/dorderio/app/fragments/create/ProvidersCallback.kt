/*
 * Rebuilds a search's selected providers and costs whenever the stored state looks stale, then
 * persists it. It compares the current roles and remote config sections with snapshots stored
 * under the search id. It also rebuilds when the selection is empty or names an unavailable
 * provider. Defaults come from parseLicenseConfig when it yields a result, otherwise from the
 * preferred providers. Once the selection is set, the models are updated and providers, costs,
 * changed roles and config are saved. Failures other than cancellation are logged and reported to
 * the activity.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.handleError
import com.dorderio.app.utilities.isPartOfCompany
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.putNullableString
import com.dorderio.core.base.putNullableStringSet
import com.dorderio.core.util.logException
import org.json.JSONObject
import java.util.concurrent.CancellationException

class ProvidersCallback(
    private val options: SearchOptions,
    private val userRoles: Set<String>
) : () -> Unit {

    override fun invoke() {
        val providers = options.availableProviders()
        // Set equality, so roles in a different order still count as unchanged.
        val rolesDepend = userRoles != getUserPreferences().getStringSet("prefsKeyLastSearchRolesFor_${options.searchId()}")
        // A missing snapshot falls back to an empty JSON object, so every opt lookup below yields
        // null instead of throwing.
        val lastConfig = getUserPreferences().getString("prefsKeyLastSearchConfigFor_${options.searchId()}", "{}")!!
        val lastConfigJson = JSONObject(lastConfig)
        val mada = Dorderio.remoteConfig()
        // Null when there is no remote config or it has no such object; the section comparisons
        // then compare the stored sections against null.
        val config = mada?.optJSONObject("shutterstock")

        // Recompute the defaults when the roles, the selected providers or the remote config changed
        if (rolesDepend ||
                (options.selectedProviders().isEmpty() && !getUserPreferences().getBoolean("userPrefsKeyKeepEmptyProvidersFor_${options.searchId()}")) ||
                options.selectedProviders().any { !providers.containsKey(it) } ||
                lastConfigJson.optJSONObject("providers")?.toString() != config?.optJSONObject("providers")?.toString() ||
                lastConfigJson.optJSONObject("collections")?.toString() != config?.optJSONObject("collections")?.toString() ||
                lastConfigJson.optJSONObject("models")?.toString() != config?.optJSONObject("models")?.toString()) {

            // The old selection is cleared so the defaults below replace it instead of merging
            // with it.
            try {
                options.selectedProviders().clear()
                // Null when no costs end up selected, and always null in the fallback branch; it
                // is passed to updateModels.
                val defaultCosts: List<String>?
                val x = options.parseLicenseConfig(providers, config)

                if (x != null) {
                    val defaultProviders = x.defaultProviders
                    val freeModelCollections = x.freeModelCollections
                    val subscriptionModelCollections = x.subscriptionModelCollections
                    val legacyModelCollections = x.legacyModelCollections
                    val royaltyFreeCollections = x.royaltyFreeCollections
                    val defaultFreeModels = x.defaultFreeModels
                    val freeSubscriptionModels = x.freeSubscriptionModels
                    val freeLegacyModels = x.freeLegacyModels
                    val freeRoyaltyFreeModels = x.freeRoyaltyFreeModels
                    options.selectedProviders().addAll(defaultProviders)
                    // Costs are seeded with the free and legacy collection ids.
                    options.updateSelectedCosts((freeModelCollections + legacyModelCollections).toMutableSet())

                    // Each model list is appended only when its collection set overlaps the
                    // selected costs. For example, if only a free collection is selected, the
                    // result is just defaultFreeModels.
                    defaultCosts =
                        if (options.selectedCosts().isEmpty()) null else
                            (if (freeModelCollections.intersect(options.selectedCosts()).isEmpty()) emptyList() else defaultFreeModels) +
                            (if (subscriptionModelCollections.intersect(options.selectedCosts()).isEmpty()) emptyList() else freeSubscriptionModels) +
                            (if (legacyModelCollections.intersect(options.selectedCosts()).isEmpty()) emptyList() else freeLegacyModels) +
                            (if (royaltyFreeCollections.intersect(options.selectedCosts()).isEmpty()) emptyList() else freeRoyaltyFreeModels)
                } else {
                    // Fallback: select the preferred providers, in the key order of allProviders.
                    val modelCollectionProviders = options.preferredProviders()

                    options.allProviders().keys.forEach {
                        if (it in modelCollectionProviders)
                            options.selectedProviders().add(it)
                    }

                    if (options.selectedProviders().isEmpty())
                        // With no available providers, first() throws NoSuchElementException,
                        // which reaches the catch below.
                        options.selectedProviders().add(providers.keys.first())

                    // Company members start with only "free"; everyone else with "free" and "pro".
                    options.updateSelectedCosts(
                        if (isPartOfCompany())
                            mutableSetOf("free")
                        else
                            mutableSetOf("free", "pro")
                    )

                    defaultCosts = null
                }

                options.updateModels(defaultCosts)

                getUserPreferences().putNullableStringSet("prefsKeyLastSearchProvidersFor_${options.searchId()}", options.selectedProviders())
                getUserPreferences().putNullableStringSet("prefsKeyLastSearchCostsFor_${options.searchId()}", options.selectedCosts())

                // Roles are written only when they differed. A null config leaves the old snapshot
                // in place, so a stored non-null section keeps the config check differing on later
                // calls.
                if (rolesDepend)
                    getUserPreferences().putNullableStringSet("prefsKeyLastSearchRolesFor_${options.searchId()}", userRoles)

                if (config != null)
                    getUserPreferences().putNullableString("prefsKeyLastSearchConfigFor_${options.searchId()}", config.toString())
            } catch (e: Throwable) {
                // Cancellation is rethrown so that coroutine cancellation still propagates instead
                // of being reported as an error.
                if (e is CancellationException) {
                    throw e
                } else {
                    logException(6, e)
                    options.activity()?.run { handleError(throwable = e) }
                }
            }
        }
    }
}
