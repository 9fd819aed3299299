/*
 * Singleton function object whose invoke forwards to StringResources.whatImageShouldICreateQ() and
 * returns its StringResource.
 */
package dorderio.multiplatform.generated.resources

import org.jetbrains.compose.resources.StringResource

internal object WhatImageShouldICreateQString : () -> StringResource {

    override fun invoke(): StringResource {
        return StringResources.whatImageShouldICreateQ()
    }
}
