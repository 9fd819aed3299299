package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** The MIME type a file picker asks for; the picker reads it with [mimeTypeArgument]. */
fun <F : Fragment> F.withMimeType(mimeType: String): F = withArgs("argMimeType" to mimeType)

fun mimeTypeArgument(fragment: Fragment): String? = fragment.arguments?.getString("argMimeType")

/** The code ("index") the picker's result carries back, so only the screen that asked acts on it. */
fun <F : Fragment> F.withRequestCode(requestCode: Int): F = withArgs("index" to requestCode)

/** A title shown in place of the dialog's own; the dialog reads it with [customTitle]. */
fun Fragment.setTitle(title: String) = args.putString("argTitle", title)

fun customTitle(fragment: Fragment): String? = fragment.arguments?.getString("argTitle")
