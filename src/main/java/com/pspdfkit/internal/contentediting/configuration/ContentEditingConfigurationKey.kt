package com.pspdfkit.internal.contentediting.configuration

/**
 * Keys have no equals or hashCode, so each instance matches only itself in a map.
 */
internal class ContentEditingConfigurationKey<T> {
    /**
     * The cast is erased, so a wrong type only fails later, at the caller.
     */
    @Suppress("UNCHECKED_CAST")
    fun cast(obj: Any) = obj as T

    companion object {
        /** Whether to show the custom color picker dialog or the default one. */
        @JvmField internal val CUSTOM_COLOR_PICKER_ENABLED = ContentEditingConfigurationKey<Boolean>()

        /** Default fill color. */
        @JvmField internal val DEFAULT_FILL_COLOR = ContentEditingConfigurationKey<Int>()

        /** Available colors for selecting as the fill color. */
        @JvmField internal val AVAILABLE_FILL_COLORS = ContentEditingConfigurationKey<List<Int>>()
    }
}
