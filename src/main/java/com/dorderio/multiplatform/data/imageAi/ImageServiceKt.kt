/*
 * Builds an ImageAiApi from a Ktorfit instance by giving a new _ImageServiceImpl its converter
 * helper before passing it to create.
 */
package com.dorderio.multiplatform.data.imageAi

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

fun Ktorfit.createImageService(): ImageAiApi {
    val _impl = _ImageServiceImpl()
    val c = KtorfitConverterHelper(this)
    _impl._converter = c
    return this.create(_impl) as ImageAiApi
}
