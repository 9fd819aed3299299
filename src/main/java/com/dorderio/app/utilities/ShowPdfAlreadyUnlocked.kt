/*
 * Shows a toast with the already-unlocked string resource from the pdf module on a toolbar
 * activity.
 */
package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

fun ToolbarActivity.showPdfAlreadyUnlocked() {
    toast(R.string.this_pdf_is_already_unlocked)
}
