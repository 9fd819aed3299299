/*
 * Maps a zero-based index to a one-based page number: 0 gives 1.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda

internal object PageNumberMapper : Lambda<Int>(1), (Int) -> Int {
    override fun invoke(i: Int) = i + 1
}
