package com.dorderio.app.activity.main

import android.app.Activity
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toJson
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

/**
 * Hands the print order back to [DesignEditorActivity] as the activity result and finishes.
 *
 * @param[orderActivity] The [OrderPrintActivity] relevant for the action.
 */
internal class ReturnToEditorAction(
    private val orderActivity: OrderPrintActivity,
) : Lambda<Unit>(2), (JSONObject, JSONObject) -> Unit {

    /**
     * Keeps the order's expiry and a copy of its pages in the companion object fields,
     * clears the order's pages and returns the order, options and pages to the editor.
     * **/
    override fun invoke(
        @Suppress("UNUSED_PARAMETER") joParams: JSONObject,
        @Suppress("UNUSED_PARAMETER") joResult: JSONObject,
    ) {
        // With no order, nothing is set and the activity stays open.
        orderActivity.printOrder?.let { order ->
            orderActivity.apply {
                OrderPrintActivity.expired = order.expired

                // The pages are copied before the clear below, so the saved copy survives it.
                OrderPrintActivity.originalPages = order.pages?.toList()
                // This runs before toJson, so the order sent to the editor carries no pages.
                order.pages?.clear()
                returningToEditor = true

                // pages must not be empty because last() is taken; a last page of 4 sends 5.
                setResult(
                    Activity.RESULT_OK,
                    newIntentForClass<DesignEditorActivity>(
                        Pair("argProject", project.toJsonString()),
                        Pair("argEditorCurrentPage", pages.last() + 1),
                        Pair("argPrintOrder", order.toJson()),
                        Pair("argOptions", order.options?.toJson()),
                        Pair("argPrintPages", pages)
                    )
                )
                // Finishing after setResult delivers that result to the caller.
                finish()
            }
        }
    }
}
