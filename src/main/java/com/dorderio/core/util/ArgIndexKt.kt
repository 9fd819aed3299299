package com.dorderio.core.util

import android.os.Bundle
import androidx.fragment.app.Fragment

private const val ARG_INDEX = "argIndex"

/** Passes [index] to the fragment as its argument index (e.g. an enum ordinal), read back by [argIndex]. */
fun Fragment.setArg(index: Int) = ensureArguments().putInt(ARG_INDEX, index)

/** Passes [pairs] to the fragment as its arguments. */
fun <F : Fragment> F.setArgs(vararg pairs: Pair<String, Any?>): F = withArgs(*pairs)

/** The argument index set by [setArg]; 0 when none was set. */
fun Fragment.argIndex(): Int = ensureArguments().getInt(ARG_INDEX)

/** The fragment's arguments, made when it has none (the call form of [args]). */
fun Fragment.args(): Bundle = ensureArguments()

/** The fragment's arguments, or an empty bundle when it has none (which is not kept). */
fun Fragment.argumentsOrEmpty(): Bundle = arguments ?: Bundle()
