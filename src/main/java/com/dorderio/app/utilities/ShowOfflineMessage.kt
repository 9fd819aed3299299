package com.dorderio.app.utilities

import androidx.fragment.app.Fragment
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

/** Tells the user that what they asked for needs a connection. */
fun Fragment.showOfflineMessage() = toast(R.string.no_internet_connection)
