package com.dorderio.app.utilities

import android.content.Intent
import androidx.fragment.app.Fragment
import com.dorderio.core.util.newIntentForClass

/** An intent for a new instance of the screen the fragment is shown on, with [params]; null without one. */
fun Fragment.createIntent(vararg params: Pair<String, Any?>): Intent? =
    activity?.let { it.newIntentForClass(it.javaClass, *params) }
