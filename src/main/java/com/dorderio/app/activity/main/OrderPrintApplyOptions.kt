/*
 * Copies the user's chosen print options onto the activity's current print order, then hands the
 * order back to the activity. The class is a callback that takes two JSONObjects, and invoke
 * simply delegates to applyOrderOptions. A null selection leaves the matching order field as it
 * is, so callers pass only what changed. If the activity has no print order, nothing is written
 * and no update is made.
 */
package com.dorderio.app.activity.main

import org.json.JSONObject

class OrderPrintApplyOptions(
    private val selectedSubProduct: String?,
    private val activity: OrderPrintActivity,
    private val selectedCoatingType: String?,
    private val selectedColor: String?,
    private val selectedSize: String?,
    private val selectedPaperSize: String?,
    private val selectedPaperType: String?,
    private val selectedSideType: String?,
    private val selectedQuantity: Int?
) : (JSONObject, JSONObject) -> Unit {
    /**
     * The userOptions and adminOptions objects are passed along, but applyOrderOptions reads
     * nothing from them.
     */
    override fun invoke(userOptions: JSONObject, adminOptions: JSONObject) {
        applyOrderOptions(userOptions, adminOptions)
    }

    /**
     * Each block reads activity.printOrder again. For example, if only selectedQuantity is 3, only
     * quantity changes before the single update below.
     */
    fun applyOrderOptions(userOptions: JSONObject, adminOptions: JSONObject) {
        if (selectedSubProduct != null) {
            val order = activity.printOrder
            if (order != null) {
                order.subProduct = selectedSubProduct
            }
        }
        if (selectedCoatingType != null) {
            val order = activity.printOrder
            if (order != null) {
                order.coatingType = selectedCoatingType
            }
        }
        if (selectedColor != null) {
            val order = activity.printOrder
            if (order != null) {
                order.color = selectedColor
            }
        }
        if (selectedSize != null) {
            val order = activity.printOrder
            if (order != null) {
                order.size = selectedSize
            }
        }
        if (selectedPaperSize != null) {
            val order = activity.printOrder
            if (order != null) {
                order.paperSize = selectedPaperSize
            }
        }
        if (selectedPaperType != null) {
            val order = activity.printOrder
            if (order != null) {
                order.paperType = selectedPaperType
            }
        }
        if (selectedSideType != null) {
            val order = activity.printOrder
            if (order != null) {
                order.sideType = selectedSideType
            }
        }
        if (selectedQuantity != null) {
            val order = activity.printOrder
            if (order != null) {
                order.quantity = selectedQuantity
            }
        }
        // The update runs once, after all fields are set, whenever an order exists, even if every
        // selection was null.
        val order = activity.printOrder
        if (order != null) {
            activity.updateOrder(order)
        }
    }
}
