package com.dorderio.app.activity.main

import org.json.JSONObject

/**
 * Callback that copies each chosen print option onto the activity's current order.
 */
class OrderPrintApplyOptions(
    private val selectedSubProduct: String?,
    private val activity: OrderPrintActivity,
    private val selectedCoatingType: String?,
    private val selectedColor: String?,
    private val selectedSize: String?,
    private val selectedPaperSize: String?,
    private val selectedSideType: String?,
    private val selectedQuantity: Int?
) : (JSONObject, JSONObject) -> Unit {
    override fun invoke(userOptions: JSONObject, adminOptions: JSONObject) {
        applyOrderOptions(userOptions, adminOptions)
    }

    /**
     * Null selections leave the matching order field as it is, so only options that were picked
     * overwrite it. Without a print order, nothing is set and no update is sent.
     */
    fun applyOrderOptions(userOptions: JSONObject, adminOptions: JSONObject) {
        if (selectedSubProduct != null) {
            val po = activity.printOrder
            if (po != null) {
                po.subProduct = selectedSubProduct
            }
        }
        if (selectedCoatingType != null) {
            val po2 = activity.printOrder
            if (po2 != null) {
                po2.coatingType = selectedCoatingType
            }
        }
        if (selectedColor != null) {
            val po3 = activity.printOrder
            if (po3 != null) {
                po3.color = selectedColor
            }
        }
        if (selectedSize != null) {
            val po4 = activity.printOrder
            if (po4 != null) {
                po4.size = selectedSize
            }
        }
        if (selectedPaperSize != null) {
            val po5 = activity.printOrder
            if (po5 != null) {
                po5.paperSize = selectedPaperSize
            }
        }
        if (selectedSideType != null) {
            val po6 = activity.printOrder
            if (po6 != null) {
                po6.sideType = selectedSideType
            }
        }
        if (selectedQuantity != null) {
            val po7 = activity.printOrder
            if (po7 != null) {
                po7.quantity = selectedQuantity
            }
        }
        // The update runs once, after all fields are set, so the order is sent with every
        // selection applied together.
        val po8 = activity.printOrder
        if (po8 != null) {
            activity.updateOrder(po8)
        }
    }
}
