/*
 * Creates a plain LinearLayout for the given Context, with no parameters or children set.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.widget.LinearLayout

/**
 * Create simple [LinearLayout].
 */
internal object CreateLinearLayout : Function1<Context, LinearLayout> {
    override fun invoke(context: Context): LinearLayout {
        return LinearLayout(context)
    }
}
