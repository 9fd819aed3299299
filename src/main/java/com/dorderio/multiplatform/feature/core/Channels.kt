package com.dorderio.multiplatform.feature.core

import com.dorderio.multiplatform.data.imageAi.ImageGenerationRepository
import com.dorderio.multiplatform.data.imageAi.LogoGenerationRepository

/** What the shared AI screens hand back to the app screen that shows them. */
interface FeatureChannel {
    /** The user asks to upload a logo of their own (the logo screen's custom style). */
    fun onUploadLogoClicked()

    /** The user asks to pick the logo's colour; [color] is the one picked so far (ARGB), null when none. */
    fun onColorClicked(color: Long?)

    /** A generated image or logo ([url]) is to be used: placed where the screen was opened for. */
    fun onInsertImage(url: String)

    /** The user reports the result ([url]) generated from [prompt]. */
    fun onReport(prompt: String, url: String?)
}

/** The app's side of the shared AI screens: where the backend is, for which workspace, and leaving. */
interface BaseChannel {
    /** The path put before each endpoint by the services (the client's own base URL comes first). */
    val baseUrl: String
    val companyId: Long
    val imageRepository: ImageGenerationRepository
    val logoRepository: LogoGenerationRepository

    fun onClose()
}
