package com.dorderio.multiplatform.data.imageAi

/** The body of [ImageAiApi.generateLogo]; [text] asks for the company name drawn in the logo. */
data class LogoGenerationRequest(
    val colour: String?,
    val companyName: String,
    val text: Boolean,
    val industryName: String,
    val prompt: String,
    val style: String,
)
