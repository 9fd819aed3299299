/*
 * Licenses every deferred placeholder, logs the failures, notifies the activity, then passes the
 * errors to finishObtainingLicenses on the main dispatcher.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.runAllCatching
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun CoroutineScope.obtainLicenses(
    activity: TemplateAutomationActivity,
    placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>,
    joParams: JSONObject
): Unit {
    // Each placeholder is wrapped as its own suspend block for runAllCatching, whose returned
    // errors are logged and forwarded.
    val errors = runAllCatching(*placeholdersWithDeferredLicensing.map { placeholder ->
        suspend { deferredPlaceholderLicense(placeholder, activity) }
    }.toTypedArray())

    errors.forEach { e -> ErrorReporter.log(e) }

    TemplateAutomationActivity.onLicensesObtained(activity)

    // Finishing switches to the main dispatcher.
    withContext(mainDispatcher()) {
        finishObtainingLicenses(
            errors,
            activity,
            joParams,
            placeholdersWithDeferredLicensing
        )
    }
}
