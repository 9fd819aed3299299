/*
 * Sort key ordering groups by their type's enum declaration position.
 */
package com.dorderio.app.model

internal val CustomGroupTypeSortKey: (TemplatePlaceholderGroup) -> Any? =
    { g -> g.type.ordinal }
