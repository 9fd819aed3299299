/*
 * Removes the expanded item; throws if nothing is expanded.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.FormatCategory

suspend fun removeCustomFormat(fo: FormatOrder): FormatCategory? = fo.remove(fo.expandedPosition!!)
