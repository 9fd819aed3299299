package com.dorderio.app.fragments

import com.dorderio.app.viewmodel.qrcode.QrViewState

// Suspend reference to renderState, used to collect view states
class QrCodeRenderStateReference(private val code: QrCode) : suspend (QrViewState) -> Unit {
    /**
     * Forwards each collected state to renderState on the given QrCode.
     */
    override suspend fun invoke(newState: QrViewState) = code.renderState(newState)
}
