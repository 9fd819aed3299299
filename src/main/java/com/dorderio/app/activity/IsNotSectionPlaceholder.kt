/*
 * Predicate that is true for placeholders whose detail type is anything but SECTION.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.TemplateAssetType
import com.dorderio.app.model.TemplatePlaceholder

private val IsNotSectionPlaceholder: (TemplatePlaceholder) -> Boolean
    get() = { it.details.type != TemplateAssetType.SECTION }
