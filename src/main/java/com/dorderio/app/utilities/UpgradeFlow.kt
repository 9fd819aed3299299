package com.dorderio.app.utilities

import android.content.Context
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Company
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.network.NotificationService
import com.dorderio.core.base.appContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/** The business features wait for a workspace plan: the active workspace has none, or it ran out. */
fun isAppLocked(): Boolean = !hasCompanySubscription()

/** Locked, with a limited offer waiting to be shown. */
fun isLockedWithOffer(): Boolean = isAppLocked() && LimitedOffer.pending != null

/** The store's ids the server config lists under [key] ("business_monthly"), in priority order; else [default]. */
fun remoteProductIds(key: String, default: List<String>): List<String> =
    Dorderio.remoteConfig()?.optJSONArray(key)?.let { ids -> (0 until ids.length()).map { ids.getString(it) } }?.takeIf { it.isNotEmpty() } ?: default

/** How many billing periods the introductory price of [details] lasts. */
fun introPriceCycles(details: SkuDetails): Int = details.introductoryPriceCycles

/** Google Play's billing can be reached on this device. */
fun isGooglePlayBillingAvailable(): Boolean =
    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS

/** The PDF tools (convert, merge) are on. */
fun pdfToolsEnabled(): Boolean = canUsePdfTools()

/** The user's active workspace. */
fun userCompany(): Company? = getActiveCompany()

/** Cancels notification [notificationId] of service [T] (a running service cancels its own). */
inline fun <reified T : NotificationService> Context.cancelServiceNotification(notificationId: Int) =
    NotificationService.cancelNotification<T>(this, notificationId)
