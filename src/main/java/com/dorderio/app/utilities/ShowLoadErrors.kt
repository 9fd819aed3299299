package com.dorderio.app.utilities

import androidx.fragment.app.Fragment
import com.dorderio.core.util.checkNetworkAvailableFromFragment
import com.dorderio.core.util.showToast
import com.dorderio.pdf.R

/** A screen's data could not all be read: offline, the user is asked to check the connection; else told of the error. */
fun showLoadErrors(fragment: Fragment) = fragment.checkNetworkAvailableFromFragment { online ->
    if (online) fragment.showError() else fragment.context.showToast(R.string.please_check_your_connection)
}
