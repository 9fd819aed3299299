/*
 * Shows a SharpDrawable as the image of the given ImageView.
 */
package com.dorderio.app.utilities

import android.widget.ImageView

import com.pixplicity.sharp.SharpDrawable

fun setCompanyLogoDrawable(view: ImageView, drawable: SharpDrawable) = view.setImageDrawable(drawable)
