package com.dorderio.core.util

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.core.fragment.ScreenFragment

/** The name of the screen this fragment shows, if it is one. */
fun Fragment.screenName(): String? = (this as? ScreenFragment)?.screen?.name

/** An alert in this screen's activity whose OK button runs [onConfirm]; Cancel only closes it. */
fun Fragment.alert(message: CharSequence, title: CharSequence?, onConfirm: () -> Unit) =
    activity?.alert(message, title) {
        okButton { onConfirm() }
        cancelButton()
    }

fun Fragment.alert(@StringRes message: Int, @StringRes title: Int?, onConfirm: () -> Unit) =
    activity?.alert(message, title) {
        okButton { onConfirm() }
        cancelButton()
    }
