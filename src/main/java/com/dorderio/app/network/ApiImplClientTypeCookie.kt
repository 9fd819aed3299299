/*
 * Returns the cookie fragment "; X-Client-Type=enterprise" when isDorderio holds, isMicroApp does
 * not, and the company named in the endpoint (or else the active company) is a templates account;
 * otherwise it returns an empty string.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.getActiveCompany
import com.dorderio.app.utilities.isDorderio
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.nullIfEmpty
import java.util.concurrent.CancellationException
import okhttp3.Request

internal fun clientTypeCookie(builder: Request.Builder, endpoint: String) =
    if (isDorderio && !isMicroApp) {
        val isTemplatesAccount = try {
            // The company ID is the path segment following "brand/companies/"
            val modifiedEndpoint = endpoint.substringAfter("brand/companies/", "")
            // For "brand/companies/42/designs/7" this gives 42, while a non-numeric segment throws
            // in toLong and the catch below gives false.
            val companyId = modifiedEndpoint.substringBefore('/').nullIfEmpty?.toLong()
            if (companyId != 1L) {
                val map = Cache.companies?.associateBy { it.id }
                companyId?.let {
                    // When the ID is absent or not cached, the active company decides, and after
                    // that the default is false.
                    map?.get(companyId)?.isTemplatesAccount
                } ?: Cache.companies?.find { companyId != null && it.id == companyId }?.isTemplatesAccount
                ?: getActiveCompany()?.isTemplatesAccount
                ?: false
            } else {
                false
            }
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            ErrorReporter.report(3, t)
            false
        }

        if (isTemplatesAccount)
            "; X-Client-Type=enterprise"
        else ""
    } else ""
