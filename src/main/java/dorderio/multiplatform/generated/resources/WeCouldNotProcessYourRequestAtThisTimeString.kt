/*
 * Adapts StringResources.weCouldNotProcessYourRequestAtThisTime() into a singleton () ->
 * StringResource, delegating each invoke to that call.
 */
package dorderio.multiplatform.generated.resources

import org.jetbrains.compose.resources.StringResource

internal object WeCouldNotProcessYourRequestAtThisTimeString : () -> StringResource {

    override fun invoke(): StringResource {
        return StringResources.weCouldNotProcessYourRequestAtThisTime()
    }
}
