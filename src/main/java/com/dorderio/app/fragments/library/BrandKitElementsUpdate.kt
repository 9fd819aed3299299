/*
 * Two brand kit items count as the same when their ids are equal.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem

internal fun BrandKitItem.sameIdAs(other: BrandKitItem) = id == other.id
