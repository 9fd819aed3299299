package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

/** Tells that a sticker could not be added. */
fun Context?.showStickerError() = toast(R.string.sticker_could_not_be_added)
