/*
 * Builds the title of the version preference from the given version and environment text plus the
 * API version and commit hash read from a JSON response.
 */
package com.dorderio.app.activity.main

import androidx.preference.Preference
import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

fun SettingsActivity.setApiVersionSummary(versionCode: Preference?, versionAndEnvironment: String, r: ApiResponse<JSONObject>) {
    versionCode?.title = run {
        // Each value is null when the data is null or lacks the key, and each falls back on its
        // own: data with only "hash" gives "API version: failed (<hash>)", and no data gives e.g.
        // "failed (500)".
        val version = r.data?.takeIf { it.has("version") }?.getString("version")
        val commitHash = r.data?.takeIf { it.has("hash") }?.getString("hash")

        "$versionAndEnvironment\nAPI version: ${version ?: "failed"} (${commitHash ?: r.code})"
    }
}
