/*
 * Decides which font sources still need loading and loads only those, reporting whether every
 * source is now loaded and whether all were already loaded beforehand. invoke first sets one
 * Boolean holder per source (user brand-kit fonts, company brand-kit fonts, the supported font
 * list) from the sign-in state, the reload flag and the asset cache, then wraps a fetch for each
 * unset holder in a suspend lambda. The companion fetch methods write their outcome back into the
 * holder they receive, so invoke reads the same holders after the fetches have run. Any failure
 * collected from the batch turns the result into false to false.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.cachedAssets
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.core.util.runAllCatching
import kotlin.jvm.internal.Ref

class FetchFonts(
    private val reloadBrandKitFonts: Boolean,
    private val brandKitContext: BrandKitContext,
    private val loadFromAllAssets: Boolean,
    private val loadSupportedFonts: Boolean,
    private val repository: Repository,
    private val context: Context,
    private val ignore403: Boolean,
    private val configMaxAge: Long
) {

    companion object {

        /**
         * Picks the user asset context: a company context is swapped for USER_ASSETS, any other
         * context is used as given, and the fetch result is stored in justLoaded.
         */
        suspend fun fetchUserAssets(
            justLoaded: Ref.BooleanRef,
            repository: Repository,
            brandKitContext: BrandKitContext,
            context: Context,
            ignore403: Boolean
        ) {
            val assetContext = if (brandKitContext.isCompany) BrandKitContext.USER_ASSETS else brandKitContext

            justLoaded.element = repository.fetchAssets(
                context = assetContext,
                assetType = BrandKitAssetType.FONT,
                activity = context,
                ignore403 = ignore403,
                failGracefully = true
            ).value()
        }

        /**
         * Mirror of fetchUserAssets: a non-company context is swapped for COMPANY_ASSETS, while a
         * company context is used as given.
         */
        suspend fun fetchCompanyAssets(
            justLoaded: Ref.BooleanRef,
            repository: Repository,
            brandKitContext: BrandKitContext,
            context: Context,
            ignore403: Boolean
        ) {
            val assetContext = if (brandKitContext.isCompany) brandKitContext else BrandKitContext.COMPANY_ASSETS

            justLoaded.element = repository.fetchAssets(
                context = assetContext,
                assetType = BrandKitAssetType.FONT,
                activity = context,
                ignore403 = ignore403,
                failGracefully = true
            ).value()
        }

        suspend fun fetchSupported(
            justLoaded: Ref.BooleanRef,
            repository: Repository,
            ignore403: Boolean,
            configMaxAge: Long
        ) {
            justLoaded.element = repository.fetchSupportedFontList(ignore403, configMaxAge)
        }

    }

    suspend operator fun invoke(): Pair<Boolean, Boolean> {
        // A holder set to true means no fetch is needed; signed-out users never fetch brand-kit
        // fonts.
        val userFontsLoaded = Ref.BooleanRef().also {
            it.element = when {
                !isSignedIn -> true

                !reloadBrandKitFonts &&
                        (if (brandKitContext.isCompany) {
                            // With a company context the user fonts count as loaded when assets
                            // from all sources are not wanted, or when USER_ASSETS is already
                            // cached.
                            !loadFromAllAssets || cachedAssets(BrandKitContext.USER_ASSETS) != null
                        } else {
                            cachedAssets(brandKitContext) != null
                        }) -> true

                else -> false
            }
        }

        val companyFontsLoaded = Ref.BooleanRef().also {
            it.element = when {
                !isSignedIn -> true

                // Company fonts are skipped entirely when only one source is wanted and the
                // company flow is off.
                !loadFromAllAssets && !isCompanyFlow -> true

                !reloadBrandKitFonts && (
                        if (brandKitContext.isCompany) {
                            cachedAssets(brandKitContext) != null
                        } else {
                            !loadFromAllAssets || cachedAssets(BrandKitContext.COMPANY_ASSETS) != null
                        }) -> true

                else -> false
            }
        }

        val supportedFontsLoaded = Ref.BooleanRef().also {
            it.element = when {
                // Reads as !loadSupportedFonts || (list non-empty && getConfig() is null); e.g.
                // loadSupportedFonts true, a non-empty list and getConfig() returning a value give
                // false, so the supported list is fetched.
                !loadSupportedFonts || Fonts.supportedFonts.isNotEmpty() && !repository.configRepository.run { getConfig() != null } -> true
                else -> false
            }
        }

        // Captured before any fetch runs, because the fetches overwrite the holders' values.
        val alreadyLoaded = userFontsLoaded.element && companyFontsLoaded.element && supportedFontsLoaded.element

        arrayOf(
            userFontsLoaded.takeUnless { it.element }?.let {
                suspend {
                    fetchUserAssets(
                        justLoaded = userFontsLoaded,
                        repository = repository,
                        brandKitContext = brandKitContext,
                        context = context,
                        ignore403 = ignore403
                    )
                }
            },
            companyFontsLoaded.takeUnless { it.element }?.let {
                suspend {
                    fetchCompanyAssets(
                        justLoaded = companyFontsLoaded,
                        repository = repository,
                        brandKitContext = brandKitContext,
                        context = context,
                        ignore403 = ignore403
                    )
                }
            },
            supportedFontsLoaded.takeUnless { it.element }?.let {
                suspend {
                    fetchSupported(
                        justLoaded = supportedFontsLoaded,
                        repository = repository,
                        ignore403 = ignore403,
                        configMaxAge = configMaxAge
                    )
                }
            }
        ).runAllCatching()
            .isNotEmpty()
            .let { errored ->
                if (errored)
                    // Returns from invoke itself, skipping the final pair.
                    return false to false
            }

        // first: everything is loaded now, second: everything was loaded before fetching
        return (userFontsLoaded.element && companyFontsLoaded.element && supportedFontsLoaded.element) to alreadyLoaded
    }

}
