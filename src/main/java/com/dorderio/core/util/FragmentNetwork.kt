package com.dorderio.core.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

/** Hands [callback] whether the network can be reached, while the fragment lives. */
fun Fragment.checkNetworkAvailableFromFragment(callback: (Boolean) -> Unit) = context.checkNetworkAvailable(lifecycleScope, callback)

/** The fragment's arguments, an empty bundle when it has none. */
val Fragment.safeArguments: Bundle get() = argumentsOrEmpty()
