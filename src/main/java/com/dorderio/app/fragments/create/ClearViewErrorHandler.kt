package com.dorderio.app.fragments.create

import com.dorderio.core.util.resultCode
import com.dorderio.core.util.toaster
import com.dorderio.pdf.R

/**
 * A failure shows an error toast. Success sets the activity result instead.
 */
class ClearViewErrorHandler(private val fo: FormatOrder) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        if (e != null) {
            toaster(fo, R.string.error)
        } else {
            fo.activity?.setResult(fo.resultCode())
        }
    }
}
