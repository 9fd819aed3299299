/*
 * Two view states count as equivalent exactly when equals holds between them.
 */
package com.dorderio.app.fragments

import com.dorderio.app.viewmodel.qrcode.QrViewState

object QrCodeStateComparator : Function2<QrViewState, QrViewState, Boolean> {
    override fun invoke(old: QrViewState, new: QrViewState): Boolean = old == new
}
