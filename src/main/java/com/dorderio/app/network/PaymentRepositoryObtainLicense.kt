/*
 * Buys a license for one purchase through the payment gateway and turns the response into brand
 * kit items. The parameters are built first, then processGatewayPayment is called, and its status
 * decides the branch. A successful response is parsed and the thumbnail size applied. The items
 * are then cached in the brand kit context and checked, and any failed check is reported and
 * thrown as an ApiException with an error key. Other failures are also thrown as ApiException.
 * Status 400 and 402 first refresh the user's roles to pick the key, and coroutine cancellation is
 * always rethrown unchanged.
 */
package com.dorderio.app.network

import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Size
import com.dorderio.app.network.model.ApiException
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.getActiveCompany
import com.dorderio.app.utilities.isProPlusOrCompanyFlow
import com.dorderio.app.utilities.mapNotNullObjectsTo
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.lowerCase
import com.dorderio.core.util.lowerCaseName
import com.dorderio.core.util.stringOrNull
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException

suspend fun PaymentRepository.obtainLicenseResult(
    joParams: JSONObject,
    joPurchase: JSONObject,
    brandKitContext: BrandKitContext,
    thumbSize: Size?,
    expectingType: BrandKitAssetType?,
    licenseContentType: String?
): List<BrandKitItem> {
    // joParams is changed in place and is also quoted in every error message below; the items
    // array holds only this one purchase.
    joParams.put("items", JSONArray().put(joPurchase))

    // Without an active company, neither assign_to nor company_domain is sent.
    getActiveCompany()?.let { activeCompany ->
        joParams.put("assign_to", if (brandKitContext.isCompany) "company" else "membership")
        joParams.put("company_domain", activeCompany.domain)
    }
    return processGatewayPayment(joParams).run {
        // A 2xx status whose data is not a JSON object skips this branch and falls to the next
        // one, where it is treated as a gateway failure.
        if (status < 300 && data is JSONObject) {
            try {
                // AssetParser yields null for entries whose type name is unknown.
                mapNotNullObjectsTo(data.getJSONArray("info"), ArrayList<BrandKitItem>(), AssetParser).apply {
                    if (thumbSize != null) {
                        // The thumbnail size goes on the first item, and also on the second only
                        // when the first is an BrandKitAsset and the second is a BrandKitImage.
                        var item = firstOrNull()
                        if (item is BrandKitAsset) {
                            // The existing Size objects are changed in place, not replaced.
                            item.size.let { sz ->
                                sz.width = thumbSize.width
                                sz.height = thumbSize.height
                            }
                            item = getOrNull(1)
                        }
                        (item as? BrandKitImage)?.size?.let { sz ->
                            sz.width = thumbSize.width
                            sz.height = thumbSize.height
                        }
                    }

                    // Items are cached before the checks below, so they stay cached even when an
                    // error is thrown.
                    brandKitContext.addItems(this, saveToCache = true)

                    // An item that is neither BrandKitAsset nor BrandKitImage always counts as missing
                    // its source.
                    val missingSource = any { (it as? BrandKitAsset)?.url.isNullOrEmpty() && (it as? BrandKitImage)?.url.isNullOrEmpty() }

                    val errorKey: String
                    val error: Exception

                    // The first case that matches decides the error, so an empty list never
                    // reaches the type check, which relies on first().
                    when {
                        isEmpty() -> {
                            errorKey = "marketplace_api_error_missing_license"
                            error = Exception("Unexpected marketplace API result (returned 0 licenses) for license $joParams, result $result")
                        }
                        // Any one matching item passes, yet the message names only the first
                        // item's type. For example, expecting IMAGE and getting only other types
                        // gives "marketplace_api_error_wrong_type".
                        expectingType != null && !any { BrandKitAssetType.fromTypeName(it.type) == expectingType } -> {
                            errorKey = if (expectingType == BrandKitAssetType.IMAGE) "marketplace_api_error_wrong_type" else "marketplace_api_error_unexpected_type"
                            error = Exception(
                                "Unexpected marketplace API result (wrong type for item loaded from " +
                                        "${joPurchase.optJSONObject("provider_data")?.stringOrNull("format") ?: licenseContentType ?: "vector"}s endpoint, expecting ${expectingType.lowerCaseName}" +
                                        " but got ${first().type.lowerCase}) for license $joParams, result $result"
                            )
                        }
                        missingSource -> {
                            errorKey = "marketplace_api_error_missing_source"
                            error = Exception("Unusable marketplace API result (missing source URL) for license $joParams, result $result")
                        }
                        else -> return this
                    }

                    ErrorReporter.report(error)
                    throw ApiException(error, joParams, this@run, errorKey)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // ApiExceptions from the checks above are already reported, so they pass through
                // unchanged. Others, such as a missing "info" array, are wrapped without a key and
                // reported.
                if (e is ApiException)
                    throw e
                else
                    ApiException(e, joParams, this).let {
                        ErrorReporter.report(it)

                        throw it
                    }
            }
        } else if (status != 402 && status != 400) {
            // A body that is not a JSON object has its surrounding quotes stripped before
            // formatting.
            val message =
                    if (result is JSONObject)
                        "payment/gateway/stripe/process failed with $status - $result ### params $joParams"
                    else "payment/gateway/stripe/process failed with $status - ${formatResponseBody(result.toString().removeSurrounding("\""))} ### params $joParams"
            Exception(message).let {
                ErrorReporter.warn(it)

                throw ApiException(it, joParams, this, "marketplace_license_error")
            }
        } else {
            // Payment refused: refresh the user's details to tell which failure to report
            try {
                // Roles are refreshed so that isProPlusOrCompanyFlow below reflects the current
                // subscription.
                val response = Dorderio.userRepository.updateUserRoles()
                if (response is UserDetailsResponse.Fail) {
                    Exception(
                        "payment/gateway/stripe/process failed with $status - $result ### params $joParams",
                        Exception("updateUserRoles failed with ${response.errorResult?.status} - ${response.errorResult?.result}")
                    ).let {
                        ErrorReporter.warn(it)

                        throw ApiException(it, joParams, this, "marketplace_license_error")
                    }
                }
                // For example, licenseContentType "Vector" with status 402 gives
                // "use_paid_vector_402_despite_subscription", and a null type gives
                // "use_paid_image_402_despite_subscription".
                if (isProPlusOrCompanyFlow) {
                    Exception("payment/gateway/stripe/process failed while subscribed with $status - $result ### params $joParams").let {
                        ErrorReporter.report(it)

                        throw ApiException(it, joParams, this, "use_paid_${licenseContentType?.lowerCase ?: "image"}_${status}_despite_subscription")
                    }
                } else {
                    // No subscription after the refresh counts as revoked, and it is only warned
                    // about, not reported.
                    Exception("payment/gateway/stripe/process failed (because ROLE_PRO was revoked) with $status - $result ### params $joParams").let {
                        ErrorReporter.warn(it)

                        throw ApiException(it, joParams, this, "use_paid_${licenseContentType?.lowerCase ?: "image"}_${status}_revoked_subscription")
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // ApiExceptions thrown inside this try pass through without being reported again.
                if (e is ApiException)
                    throw e
                else
                    ApiException(e, joParams, this).let {
                        ErrorReporter.report(it)

                        throw it
                    }
            }
        }
    }
}
