/*
 * Shows a toast saying that templates could not be fetched.
 */
package com.dorderio.app.model

import com.dorderio.core.util.toast
import com.dorderio.pdf.R

fun showFetchTemplatesError(instance: FormatsRepository) {
    instance.context.toast(R.string.could_not_fetch_templates)
}
