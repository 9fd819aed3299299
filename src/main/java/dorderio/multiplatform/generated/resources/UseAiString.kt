/*
 * Wraps StringResources.useAi() as a singleton () -> StringResource, calling it on each invoke.
 */
package dorderio.multiplatform.generated.resources

import org.jetbrains.compose.resources.StringResource

internal object UseAiString : () -> StringResource {

    override fun invoke(): StringResource {
        return StringResources.useAi()
    }
}
