package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** Hands a dialog the [key] of the value it is opened for ("text"), so that what it returns is stored under that key. */
fun <F : Fragment> F.attachKey(key: String): F = withArgs("text" to key)
