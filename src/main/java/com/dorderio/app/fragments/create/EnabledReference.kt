/*
 * Private function reference to LayoutFormat's isEnabled check.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.LayoutFormat

private val enabledReference = LayoutFormat::isEnabled
