package com.dorderio.multiplatform.data.imageAi

/** The body of [ImageAiApi.generateImage]: the prompt, the size ("WxH"), the art style id and the image format. */
data class ImageGenerationRequest(val prompt: String, val size: String?, val artStyle: String?, val format: String)
