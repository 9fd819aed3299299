/*
 * Positive-button action of the retry dialog. It shows the loading indicator and runs an internet
 * check whose result goes to ProjectCreationExternalCallback, with every creation argument passed
 * through unchanged.
 */
package com.dorderio.app.fragments.template

import android.content.DialogInterface
import android.view.View
import com.dorderio.app.model.Item
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.checkInternetThen
import org.json.JSONObject

class RetryClickListener(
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
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // RetryDialogSetup hid the indicator, so it is shown again here; the later callbacks hide
        // it on their failure paths.
        actions.fragment.setLoadingVisibility(View.VISIBLE)
        actions.fragment.activity?.checkInternetThen(ProjectCreationExternalCallback(actions, reason, position, item, templateId, formatId, premium, usingCredit, joParams, action))
    }
}
