package com.dorderio.app.model

import com.dorderio.app.utilities.toast
import com.dorderio.pdf.R

/**
 * Tells the user through a toast that templates could not be fetched.
 */
fun showFetchTemplatesError(instance: FormatsRepository) {
    instance.activity.toast(R.string.could_not_fetch_templates)
}
