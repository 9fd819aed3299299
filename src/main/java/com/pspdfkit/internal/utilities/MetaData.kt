package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager
import com.pspdfkit.utils.PackageManagerExtensions
import com.pspdfkit.utils.PdfLog

/**
 * Caches manifest meta-data lookups on this instance. No access is synchronized.
 */
class MetaData {
    fun getForceLegacySignaturesFlag(): Boolean {
        // Null means initializeForceLegacySignaturesFlag has not run yet. This is logged and
        // treated as false rather than thrown.
        if (forceLegacySignaturesFlagValue == null) {
            PdfLog.w(
                "PSPDF.MetaData",
                "Signature feature availability has not been initialized correctly."
            )
            return false
        }
        return forceLegacySignaturesFlagValue!!
    }

    fun setForceLegacySignaturesFlag(forceLegacy: Boolean) {
        forceLegacySignaturesFlagValue = forceLegacy
    }

    private val forceLegacySignaturesFlagName = "pspdfkit_force_use_legacy_signing_feature"
    private val youTubeApiKeyName = "youtube_api_key"

    private var youTubeApiKeyValue: String? = null
    private var forceLegacySignaturesFlagValue: Boolean? = null

    /**
     * Try to resolve the YouTube API key from manifest meta-data or return a cached result.
     *
     * @param context Context to use to resolve the API key.
     * @return YouTube API key declared via the manifest meta-data or null if no API key was defined.
     */
    fun getYouTubeApiKey(context: Context): String? {
        // Only a non-null key is cached. While the key is absent, every call repeats the manifest
        // lookup.
        if (youTubeApiKeyValue == null) {
            try {
                // Init the cached value.
                val metaData = PackageManagerExtensions.getMetaData(
                    context.packageManager,
                    context.packageName
                )
                youTubeApiKeyValue = metaData?.getString(youTubeApiKeyName)
            } catch (e: PackageManager.NameNotFoundException) {
                PdfLog.e("PSPDF.MetaData", "YouTube API key not found in AndroidManifest.")
            }
        }
        return youTubeApiKeyValue
    }

    /**
     * Try to resolve the feature flag `pspdfkit_force_use_legacy_signing_feature` from manifest meta-data or return a cached result.
     *
     * @param context Context to use to resolve the feature flag.
     */
    fun initializeForceLegacySignaturesFlag(context: Context) {
        if (forceLegacySignaturesFlagValue == null) {
            // Set before the lookup, so a missing package or missing meta-data still counts as
            // initialized. Later calls then skip the lookup and keep false.
            forceLegacySignaturesFlagValue = false
            try {
                // Init the cached value.
                val metaData = PackageManagerExtensions.getMetaData(
                    context.packageManager,
                    context.packageName
                )
                if (metaData != null) {
                    // Bundle.getBoolean yields false when the key is absent.
                    forceLegacySignaturesFlagValue = metaData.getBoolean(forceLegacySignaturesFlagName)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // The default flag value will be returned instead.
            }
        }
    }
}
