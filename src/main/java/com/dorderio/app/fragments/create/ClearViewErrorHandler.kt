/*
 * Completion callback: a non-null Throwable shows an error toast; null marks the host activity's
 * result as OK, if attached.
 */
package com.dorderio.app.fragments.create

import android.app.Activity
import com.dorderio.core.util.showToast
import com.dorderio.pdf.R

class ClearViewErrorHandler(private val fo: FormatOrder) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        if (e != null) {
            fo.context.showToast(R.string.error)
        } else {
            fo.activity?.setResult(Activity.RESULT_OK)
        }
    }
}
