/*
 * Lets StringResources.vintage() be passed wherever a () -> StringResource is expected, calling it
 * on each invoke.
 */
package dorderio.multiplatform.generated.resources

import org.jetbrains.compose.resources.StringResource

internal object VintageString : () -> StringResource {

    override fun invoke(): StringResource {
        return StringResources.vintage()
    }
}
