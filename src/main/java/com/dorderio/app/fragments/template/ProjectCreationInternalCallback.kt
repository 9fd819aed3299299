/*
 * Receives a boolean outcome from runWhenActive and either restarts project creation with the
 * stored arguments or stops. A false outcome hides the indicator and offers support using the
 * stored reason. A detached fragment only hides the indicator, and createProjectFromTemplateImpl
 * runs only while the fragment is attached.
 */
package com.dorderio.app.fragments.template

import android.view.View
import com.dorderio.app.model.Item
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.offerSupport
import com.dorderio.core.base.string
import com.dorderio.core.util.isAttached
import com.dorderio.pdf.R
import org.json.JSONObject

class ProjectCreationInternalCallback(
    private val actions: TemplateActions,
    private val reason: String,
    private val position: Int,
    private val item: Item,
    private val templateId: Long?,
    private val formatId: Long,
    private val premium: Boolean,
    private val usingCredit: Int,
    private val joParams: JSONObject,
    private val action: (Project?, String, Long) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // Set before any branch, so the loading state is set even on the paths below that hide the
        // indicator.
        actions.setLoading(true)

        if (!success) {
            actions.fragment.setLoadingVisibility(View.GONE)

            actions.fragment.activity?.offerSupport(reason, string(R.string.please_check_your_connection))
        } else if (actions.fragment.isAttached()) {
            actions.createProjectFromTemplateImpl(position, item, templateId, formatId, premium, usingCredit, joParams, action)
        } else
            actions.fragment.setLoadingVisibility(View.GONE)
    }
}
