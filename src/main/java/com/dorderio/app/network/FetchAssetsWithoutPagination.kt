/*
 * Loads one kind of brand kit asset for a user or company context in a single request and stores
 * the parsed list in the in-memory caches. Calls are keyed by the pair of the company flag and the
 * asset type. While a call runs, its key is held in the repository's pending set, so a concurrent
 * caller with the same key waits and then reuses what the first call cached. The outcome is
 * recorded in the repository's result map, and the cache records of affected screens get a fresh
 * update time.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.BrandKitFolder
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.BrandKitIcon
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.BrandKitLogo
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.BrandKitText
import com.dorderio.app.model.BrandKitVideo
import com.dorderio.app.model.cacheRecord
import com.dorderio.app.model.colors
import com.dorderio.app.model.fields
import com.dorderio.app.model.folders
import com.dorderio.app.model.fontFamilies
import com.dorderio.app.model.fonts
import com.dorderio.app.model.icons
import com.dorderio.app.model.images
import com.dorderio.app.model.logos
import com.dorderio.app.model.palettes
import com.dorderio.app.model.texts
import com.dorderio.app.model.videos
import com.dorderio.app.network.model.NetworkResult
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.mapJsonObjectsTo
import com.dorderio.core.base.boolResource
import com.dorderio.core.base.stringResource
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.isInternetAvailable
import com.dorderio.pdf.R
import kotlinx.coroutines.delay
import org.json.JSONArray
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

/**
 * Returns Success when cached data is already present, when a non-font type is requested while
 * signed out, or when the server answers. Otherwise it returns an Error whose message depends on
 * connectivity. Setting forceReload skips the cache check but not the signed-out shortcut.
 */
private suspend fun fetchAssetsWithoutPagination(
    type: BrandKitAssetType,
    brandKitContext: BrandKitContext,
    repository: Repository,
    forceReload: Boolean = false,
    smartAssetTypes: Array<String>? = null,
    context: Context?,
    ignore403: Boolean,
): NetworkResult<Unit, String> {
    // Used only to prefix debug messages, for example "COLOR company assets".
    val logPrefix = "$type${if (brandKitContext.isCompany) " company" else ""} assets"
    var hasPendingCall = false

    // Wait until an identical request that is already running has finished
    while ((brandKitContext.isCompany to type) in repository.pendingAssetCalls) {
        if (!hasPendingCall) {
            ErrorReporter.debug("$logPrefix waiting for pending call")
            hasPendingCall = true
        }
        delay(50)
    }

    // Becomes true only when several smart asset types are requested and at least one has no
    // cached texts. In that case the whole set is fetched again, even though some types are
    // cached.
    var missingSmartAssets = false
    val cachedAssets: List<*>? = if (forceReload) {
        null
    } else when (type) {
        BrandKitAssetType.COLOR -> brandKitContext.colors
        BrandKitAssetType.IMAGE -> brandKitContext.imagesMap[0L]
        BrandKitAssetType.LOGO -> brandKitContext.logosMap[0L]
        BrandKitAssetType.ICON -> brandKitContext.iconsMap[0L]
        BrandKitAssetType.VIDEO -> brandKitContext.videosMap[0L]
        BrandKitAssetType.TEXT -> {
            // Smart texts are cached per smart asset type in the brand kit store, not in the
            // context. An empty type array reads the entry under the empty key, and one type reads
            // its own entry. Several types are joined into one list. If the store map is null,
            // nothing counts as cached.
            if (brandKitContext.isCompany && smartAssetTypes != null) {
                repository.brandKitStore.smartTexts?.let {
                    when (smartAssetTypes.size) {
                        0 -> it[""]
                        1 -> it[smartAssetTypes.first()]
                        else -> smartAssetTypes.flatMap { smartAssetType ->
                            val smartTexts = it[smartAssetType]
                            if (smartTexts.isNullOrEmpty())
                                missingSmartAssets = true
                            smartTexts.orEmpty()
                        }
                    }
                }
            } else {
                brandKitContext.texts[0L]
            }
        }
        BrandKitAssetType.FONT -> brandKitContext.fonts
        BrandKitAssetType.FOLDER -> brandKitContext.folders[0L]
        BrandKitAssetType.PALETTE -> brandKitContext.palettes
        BrandKitAssetType.CONTENT -> brandKitContext.fields
    }

    // && binds tighter than ||, so this is (cache usable) or (not a font and not signed in). A
    // waiter whose earlier call cached an empty list still fetches again here, because an empty
    // cache does not count.
    if (!missingSmartAssets && !cachedAssets.isNullOrEmpty() || type != BrandKitAssetType.FONT && !isSignedIn) {
        if (hasPendingCall)
            ErrorReporter.debug("$logPrefix received success of pending call")

        return NetworkResult.Success(Unit)
    }

    // Reaching this point after waiting means the earlier call left nothing usable, for example
    // because it failed or was cancelled.
    if (hasPendingCall)
        ErrorReporter.debug("$logPrefix received error or cancellation of pending call, proceeding with reattempt")

    try {
        // The key is registered before the request so that other callers wait instead of sending a
        // duplicate. The old result is removed so that nobody reads a stale outcome while the new
        // call runs.
        repository.pendingAssetCalls.add(brandKitContext.isCompany to type)
        repository.assetCallResults.remove(brandKitContext.isCompany to type)

        // Media lists ask for 50 items on tablets and 30 on phones. Company smart texts and all
        // other types send no limit.
        val limit = when (type) {
            BrandKitAssetType.IMAGE, BrandKitAssetType.LOGO, BrandKitAssetType.ICON, BrandKitAssetType.VIDEO ->
                if (boolResource(R.bool.is_tablet)) 50 else 30
            BrandKitAssetType.TEXT ->
                if (brandKitContext.isCompany && smartAssetTypes != null)
                    null
                else if (boolResource(R.bool.is_tablet))
                    50
                else
                    30
            else -> null
        }

        // This string names the request in the error report below, for example
        // "…?limit=30&first=0" for logos on a phone.
        val endpoint = "${
            type.apiPath(
                brandKitContext.isCompany,
                smartAssetTypes = if (brandKitContext.isCompany) smartAssetTypes else null
            )
        }${if (limit != null) "?limit=$limit&first=0" else ""}"
        // The weak reference keeps the context from being held alive across the suspending
        // request. It is read again only when the error message is built.
        val contextRef = WeakReference(context)
        val response = repository.apiService.fetchAssetsWithoutPagination(
            brandKitContext, type, ignore403,
            if (brandKitContext.isCompany) smartAssetTypes else null
        )

        val result: NetworkResult<Unit, String> = try {
            // Status 200 with a body uses the body. A body with status 500 is reported and treated
            // as failure, while a body with status 403 fails silently. No body with status 204
            // becomes an empty array, which replaces the cache with an empty list.
            val array: JSONArray? = when {
                response.result != null && response.status < 300 -> response.result
                response.result != null && response.status != 403 -> {
                    ErrorReporter.report(
                        Exception("Weird result for $endpoint ${response.status}: ${toPrintableString(response.result)}")
                    )
                    null
                }
                response.status < 300 -> JSONArray()
                else -> null
            }

            if (array != null) {
                // Each branch replaces its cache slot completely. It returns the screen whose
                // cache record should be stamped, or null when there is none to stamp.
                val screen = when (type) {
                    BrandKitAssetType.COLOR -> {
                        brandKitContext.colors = array.mapJsonObjectsTo(ArrayList()) { BrandKitAsset(it) }
                        Screen.BRAND_KIT_COLORS
                    }
                    BrandKitAssetType.IMAGE -> {
                        brandKitContext.imagesMap[0L] = array.mapJsonObjectsTo(ArrayList()) { BrandKitImage(it) }
                        Screen.BRAND_KIT_IMAGES
                    }
                    BrandKitAssetType.LOGO -> {
                        brandKitContext.logosMap[0L] = array.mapJsonObjectsTo(ArrayList()) { BrandKitLogo(it) }
                        Screen.BRAND_KIT_LOGOS
                    }
                    BrandKitAssetType.ICON -> {
                        brandKitContext.iconsMap[0L] = array.mapJsonObjectsTo(ArrayList()) { BrandKitIcon(it) }
                        Screen.BRAND_KIT_ICONS
                    }
                    BrandKitAssetType.VIDEO -> {
                        brandKitContext.videosMap[0L] = array.mapJsonObjectsTo(ArrayList()) { BrandKitVideo(it) }
                        Screen.BRAND_KIT_VIDEOS
                    }
                    BrandKitAssetType.TEXT ->
                        if (brandKitContext.isCompany && smartAssetTypes != null) {
                            val smartTexts = array.mapJsonObjectsTo(ArrayList()) { BrandKitText(it) }
                            // The smart text map is created on first use and stored back, so later
                            // reads of the store find it.
                            val cachedSmartTexts = repository.brandKitStore.smartTexts
                                ?: LinkedHashMap<String, List<BrandKitText>>().also {
                                    repository.brandKitStore.smartTexts = it
                                }

                            if (smartAssetTypes.isEmpty()) {
                                cachedSmartTexts[""] = smartTexts
                                cacheRecord(BrandKitText::class.java.name).updatedAt = System.currentTimeMillis()
                            } else {
                                // Only groups that appear in the response are overwritten, and
                                // texts without a type are grouped under "unknown". If ["a","b"]
                                // is requested and only "a" texts come back, "b" keeps its
                                // previous entry, yet both records are stamped below.
                                cachedSmartTexts.putAll(smartTexts.groupBy { it.smartAssetType ?: "unknown" })

                                for (smartAssetType in smartAssetTypes)
                                    cacheRecord(BrandKitText::class.java.name + smartAssetType).updatedAt =
                                        System.currentTimeMillis()
                            }

                            null
                        } else {
                            brandKitContext.texts[0L] = array.mapJsonObjectsTo(ArrayList()) { BrandKitText(it) }
                            Screen.BRAND_KIT_TEXTS
                        }
                    BrandKitAssetType.FONT -> {
                        brandKitContext.fonts = array.mapJsonObjectsTo(ArrayList()) { BrandKitFont(it) }
                        // Font families are derived from the list just assigned, so this must run
                        // after the fonts are set.
                        brandKitContext.fontFamilies = brandKitContext.buildFontFamilies()
                        Screen.BRAND_KIT
                    }
                    BrandKitAssetType.FOLDER -> {
                        brandKitContext.folders[0L] = array.mapJsonObjectsTo(ArrayList()) { BrandKitFolder(it) }
                        null
                    }
                    BrandKitAssetType.PALETTE -> {
                        brandKitContext.palettes = array.mapJsonObjectsTo(ArrayList()) { BrandKitPalette(it) }
                        null
                    }
                    BrandKitAssetType.CONTENT -> {
                        brandKitContext.fields = array.mapJsonObjectsTo(ArrayList()) { BrandKitField(it) }
                        Screen.BRAND_KIT_FIELDS
                    }
                }

                // The record key combines the screen key, "company" or "user", and 0, for example
                // "<key>_user_0".
                screen?.let {
                    cacheRecord("${it.key}_${if (brandKitContext.isCompany) "company" else "user"}_0").updatedAt =
                        System.currentTimeMillis()
                }

                NetworkResult.Success(Unit)
            } else {
                // The second line advises the user to retry when a connection exists, and to check
                // the connection otherwise.
                val error = NetworkResult.Error(response.status, buildString {
                    append(stringResource(R.string.could_not_access_your_brand_kit))
                    append('\n')
                    append(
                        if (isInternetAvailable(contextRef.get()))
                            stringResource(R.string.please_try_again_soon)
                        else
                            stringResource(R.string.please_check_your_connection)
                    )
                })
                // Failures are stored before returning so that later readers of the result map see
                // the error. The pending key is then released.
                repository.assetCallResults[brandKitContext.isCompany to type] = error
                repository.pendingAssetCalls.remove(brandKitContext.isCompany to type)
                return error
            }
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Parsing or storing failures are logged. They then produce a generic error without a
            // connectivity check.
            ErrorReporter.logThrowable(6, t)
            NetworkResult.Error(
                response.status,
                stringResource(R.string.could_not_access_your_brand_kit) + "\n" +
                        stringResource(R.string.please_try_again_soon)
            )
        }

        // Both a success and an error caught above are recorded under the call's key.
        repository.assetCallResults[brandKitContext.isCompany to type] = result
        return result
    } finally {
        // This runs on every exit path, including thrown exceptions. Without it, waiters in the
        // polling loop above would spin forever.
        repository.pendingAssetCalls.remove(brandKitContext.isCompany to type)
    }
}
