package com.dorderio.app.utilities

import android.content.Intent
import androidx.fragment.app.Fragment
import com.dorderio.core.util.newIntentForClass

/** An intent for the activity showing this fragment, carrying [params]; null while it is detached. */
fun Fragment.newIntentForFragment(vararg params: Pair<String, Any?>): Intent? =
    activity?.let { it.newIntentForClass(it.javaClass, *params) }
