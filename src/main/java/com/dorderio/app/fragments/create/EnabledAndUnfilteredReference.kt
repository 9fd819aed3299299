/*
 * Private function reference to LayoutFormat's isEnabledAndUnfiltered check.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.LayoutFormat

private val enabledAndUnfilteredReference = LayoutFormat::isEnabledAndUnfiltered
