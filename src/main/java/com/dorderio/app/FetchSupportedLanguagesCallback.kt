/*
 * Picks the language for sign-in: a non-empty language code starts a download of the supported
 * languages list, handed to fetchSupportedLanguagesResponse, while an empty one skips it. Progress
 * shown here is hidden by that handler.
 */
package com.dorderio.app

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.FirestarterK
import org.json.JSONArray
import java.util.Locale

private class FetchSupportedLanguagesCallback(
    private val host: SignIn,
    private val callback: (String, String) -> Unit,
    private val email: String
) : (String, String) -> Unit {
    override fun invoke(languageCode: String, countryCode: String) {
        // With an empty code, "en_us" is used, and the US country if the country code is also
        // empty.
        if (languageCode.isNotEmpty()) {
            host.hostActivity.setProgressVisibility(View.VISIBLE)
            FirestarterK(
                host.hostActivity.lifecycleScope,
                "config/languages.json",
                baseUrl = "https://static.example/assets/"
            ) { response: ApiResponse<JSONArray> ->
                host.fetchSupportedLanguagesResponse(response, email, callback, languageCode, countryCode)
            }
        } else
            callback("en_us", countryCode.ifEmpty { Locale.US.country })
    }
}
