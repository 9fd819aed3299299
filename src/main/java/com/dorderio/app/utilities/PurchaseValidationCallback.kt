/*
 * Handles the server's answer to a purchase validation, first recording its status, result and
 * validated flag on the SubscriptionIab. A status below 300 counts as accepted, and the purchase
 * is then routed as foreign, cancelled or newly made. A null response, or a status of 300 or more,
 * marks the product inactive. It then leads to a subscription conflict, a device-wide ban of an
 * old order, or onValidationFailed. When the current screen reports it is not visible, none of
 * that failure handling runs and only a log line is written.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.StringBuilderLogger
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.putStringSet
import com.dorderio.core.util.ErrorReporter

class PurchaseValidationCallback(
    private val iab: SubscriptionIab,
    private val cancelled: Boolean,
    private val purchase: Purchase,
    private val foreignPurchases: List<Purchase>?,
    private val productDetails: SkuDetails,
    private val isSubscription: Boolean,
    private val justPurchased: Boolean,
    private val wasSignedIn: Boolean
) : (ApiResponse<*>?) -> Unit {
    override fun invoke(response: ApiResponse<*>?) {
        // A null response is recorded as status 0.
        iab.setValidationStatusCode(response?.status ?: 0)
        iab.setValidationResult(response?.result)
        iab.setValidated(true)

        // Example: 200 or 204 take this branch, while 300, 402, 409 or a null response go to the
        // failure branch.
        if (response != null && response.status < 300) {
            if (!cancelled && iab.shouldStorePendingPurchase())
                iab.setPendingPurchase(purchase)

            // Statuses 100 to 199 mean validation was skipped for a guest user, not a real
            // success.
            if (response.status < 200)
                ErrorReporter.log("${iab.logPrefix()} purchase validation skipped, user in guest mode")
            else
                StringBuilderLogger.appendAndLog(
                    StringBuilder().append(iab.logPrefix()).append(" purchase validation successful"),
                    if (cancelled) ", but order was cancelled" else ""
                )

            // Clears any earlier failed purchase now that validation passed.
            iab.setFailedPurchase(null)

            // A null foreignPurchases list makes this test false, so that purchase is treated like
            // any other.
            if (foreignPurchases?.contains(purchase) == true) {
                iab.setPendingPurchase(null)
                val purchases = iab.validPurchases()
                // A validated foreign purchase joins the valid list, and the rest of the foreign
                // list continues through processForeignPurchases.
                purchases?.add(purchase)
                iab.processForeignPurchases(foreignPurchases.minus(purchase))
            } else if (cancelled) {
                iab.setProductActive(false, productDetails)

                if (iab.currentDialog() == null)
                    iab.showCancelledMessage()
            } else {
                defaultPrefs().putBoolean("prefsKeyMadePurchase", true)
                iab.hostActivity()?.setNavigationResult(true)
                iab.onPurchaseValidated(purchase, productDetails)

                // afterPurchase receives three actions: reload, re-run this callback with the same
                // response, and mark the purchase failed.
                iab.hostActivity().afterPurchase(
                    { iab.reload() },
                    { invoke(response) }
                ) {
                    iab.setFailedPurchase(purchase)
                }
            }
        } else {
            if (response?.status == 402)
                ErrorReporter.logWarning("${iab.logPrefix()} purchase expired")

            iab.setProductActive(false, productDetails)

            // A cancelled order is flagged failed only on a 409, and a null response never flags
            // one here.
            if (response != null && (!cancelled || response.status == 409))
                iab.setFailedPurchase(purchase)

            // A missing screen counts as visible
            if (iab.currentScreen()?.isScreenVisible != false) {
                // Conflicts are handled only for subscriptions; other products with 409 fall
                // through to onValidationFailed.
                if (isSubscription && response?.status == 409) {
                    ErrorReporter.log("${iab.logPrefix()} purchase conflict")
                    iab.onPurchaseConflict(purchase)
                    // Only a purchase made just now has its order id added to the foreign order
                    // ids, and these are kept in userPrefs rather than defaultPrefs.
                    if (justPurchased) {
                        val preferences = userPrefs
                        preferences.putStringSet(
                            "prefsKeyForeignOrderIds",
                            preferences.getStringSet("prefsKeyForeignOrderIds") + purchase.uniqueOrderId()
                        )
                    }
                } else if (!justPurchased && response?.status == 400) {
                    // An old purchase that is now rejected is never validated again on this device
                    ErrorReporter.log("${iab.logPrefix()} old purchase bad request, permanently disabling purchase device wide")
                    iab.validPurchases()?.remove(purchase)
                    defaultPrefs().putStringSet(
                        "prefsKeyInvalidOrderIds",
                        defaultPrefs().getStringSet("prefsKeyInvalidOrderIds") + purchase.uniqueOrderId()
                    )
                    // Undoes the failed flag set above, since this order is now excluded device
                    // wide.
                    iab.setFailedPurchase(null)
                } else {
                    iab.onValidationFailed(purchase, productDetails, justPurchased, response) {
                        if (isSubscription) {
                            // orEmpty lets a null foreign list proceed as an empty one.
                            iab.processForeignPurchases(foreignPurchases.orEmpty() - purchase)
                        } else {
                            // A one-time product is flagged failed only when it was neither
                            // cancelled nor just purchased.
                            if (!cancelled && !justPurchased)
                                iab.setFailedPurchase(purchase)

                            iab.setProductActive(false, productDetails)
                        }
                    }
                }
            } else {
                ErrorReporter.log("${iab.logPrefix()} purchase failed and screen is not yet visible")
                runWhenScreenVisible(iab.hostActivity()) {}
            }
        }
    }
}
