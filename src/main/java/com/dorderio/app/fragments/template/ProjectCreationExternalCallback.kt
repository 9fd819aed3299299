/*
 * Handles the result of the internet check started by RetryClickListener. On success it hands
 * ProjectCreationInternalCallback, carrying every creation argument unchanged, to runWhenActive.
 * On failure it hides the loading indicator and asks the user to check the connection.
 */
package com.dorderio.app.fragments.template

import android.view.View
import com.dorderio.app.model.Item
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.runWhenActive
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

class ProjectCreationExternalCallback(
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
        if (success) {
            // With no activity nothing runs here, so the loading indicator shown by
            // RetryClickListener stays visible.
            actions.fragment.activity?.runWhenActive(ProjectCreationInternalCallback(actions, reason, position, item, templateId, formatId, premium, usingCredit, joParams, action))
        } else {
            actions.fragment.setLoadingVisibility(View.GONE)
            actions.fragment.toast(R.string.please_check_your_connection)
        }
    }
}
