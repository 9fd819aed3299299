/*
 * Fetches sizes through the size repository and returns only the success value.
 */
package com.dorderio.app.model

suspend fun FormatsRepository.sizesSuccessDeferred() = sizeRepository.fetchSizes().success
