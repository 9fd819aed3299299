/*
 * Configures a retry dialog for project creation. A Retry button is wired to RetryClickListener
 * with the full set of creation arguments, and the cancel button gets the do-nothing
 * CancelClickListener.
 */
package com.dorderio.app.fragments.template

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Item
import com.dorderio.app.model.Project
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.cancelButton
import com.dorderio.pdf.R
import org.json.JSONObject

class RetryDialogSetup(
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
) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(builder: AlertBuilder<out AlertDialog>) {
        builder.positiveButton(R.string.retry, RetryClickListener(actions, reason, position, item, templateId, formatId, premium, usingCredit, joParams, action))
        builder.cancelButton(CancelClickListener)
        // The indicator is hidden while the dialog is set up, and pressing Retry makes it visible
        // again through RetryClickListener.
        actions.fragment.setLoadingVisibility(View.GONE)
    }
}
