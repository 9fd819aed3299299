/*
 * Sort key giving a group's sortOrder, which may be null.
 */
package com.dorderio.app.model

internal val CustomGroupSortKey: (TemplatePlaceholderGroup) -> Int? = { g -> g.sortOrder }
