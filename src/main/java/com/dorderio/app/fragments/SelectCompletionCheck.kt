/*
 * Decides what selecting a design template does once both the credit load and the expenses load
 * have reported. The three Ref.BooleanRef flags are shared with SelectCreditCallback and
 * SelectExpensesCallback, which set them and then call checkCompletion. So checkCompletion
 * proceeds only on a call where both load flags are set and the screen is showing and alive. An
 * error shows a toast, and an owned template opens directly. Any other template sends the user to
 * a credit offer or to AvailableCreditActivity.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.fragments.template.Templates
import com.dorderio.app.model.Cache
import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.Template
import com.dorderio.app.utilities.canBuyCredit
import com.dorderio.app.activity.AvailableCreditActivity
import com.dorderio.app.activity.CreditOfferActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import com.dorderio.core.util.toast
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.getInt
import com.dorderio.core.base.preferences
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.toJson

internal class SelectCompletionCheck(
        private val templates: Templates,
        private val creditLoaded: Ref.BooleanRef,
        private val expensesLoaded: Ref.BooleanRef,
        private val error: Ref.BooleanRef,
        private val item: DesignTemplate,
        private val v: View, private val position: Int) {

    fun checkCompletion() {
        if (creditLoaded.element && expensesLoaded.element && templates.isShowing() && templates.isAlive()) {
            if (error.element)
                templates.toast()
            else {
                if (item.id in Cache.ownedTemplateIds) {
                    templates.openTemplate(v, position)
                } else {
                    val prefsKey = "prefsKeyCredit"
                    // Stored credit below the template's requirement leads to the offer only if
                    // canBuyCredit allows it. For example, credit 3 with 5 required and buying
                    // allowed gives the offer, while with buying disallowed it falls through to
                    // the else branch.
                    if (preferences().getInt(prefsKey) < item.requiredCredit() && canBuyCredit()) {
                        // Credit/expenses deficit
                        userPrefs.putBoolean("prefsKeyOfferDiscount", true)
                        templates.activity?.startActivity<CreditOfferActivity>("argReason" to "Pick premium template")
                    } else {
                        val previewUrl = templates.previewUri(v, position, item)
                        val params = arrayOf<Pair<String, Any?>>(
                                "argRequiredCredit" to item.requiredCredit(),
                                "argTemplate" to item.toJson(),
                                "argLayoutFormat" to templates.layoutFormat!!.toJson(),
                                "item" to templates.hashCode()
                        )

                        val intent = templates.activity?.intentFor<AvailableCreditActivity>(*params)?.apply {
                            if (templates.hasOtherItems()) {
                                var offset = 0
                                // Non-Template entries before the position are subtracted, so
                                // position 5 with two such entries ahead sends index 3.
                                templates.items.subList(0, position).forEach { if (it !is Template) offset++ }
                                putExtra("index", position - offset)
                            }

                            previewUrl?.let { putExtra("argPreviewUrl", previewUrl.toString()) }
                        }

                        // With no activity, no intent is built and nothing starts.
                        intent?.let { templates.startActivity(it) }
                    }
                }
            }
        }
    }
}
