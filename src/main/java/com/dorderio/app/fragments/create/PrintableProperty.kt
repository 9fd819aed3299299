/*
 * Exposes a format's isPrintable value as the read-only extension property printableProperty.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.LayoutFormat

val LayoutFormat.printableProperty
    get() = isPrintable
