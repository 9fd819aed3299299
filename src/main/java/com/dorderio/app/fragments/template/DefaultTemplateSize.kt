/*
 * Supplies TemplateSection with a lambda that builds a fresh 100 by 100 Size.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.Size

private val TemplateSection.DefaultTemplateSize get() = { Size(100, 100) }
