package com.dorderio.app.utilities

import androidx.fragment.app.Fragment
import com.dorderio.core.util.checkNetworkAvailableFromFragment
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

/** Runs [block] when the device is online; otherwise the user is asked to check the connection. */
fun runIfOnlineFragment(fragment: Fragment, block: () -> Unit) =
    fragment.checkNetworkAvailableFromFragment { online -> if (online) block() else fragment.toast(R.string.please_check_your_connection) }
