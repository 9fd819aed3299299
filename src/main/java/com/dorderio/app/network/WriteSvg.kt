/*
 * Writes SVG text as bytes into a file stream.
 */
package com.dorderio.app.network

import com.dorderio.core.util.useSuspending
import java.io.FileOutputStream

private suspend fun FileOutputStream.writeSvg(svg: String?) = useSuspending {
    // A null svg throws here.
    svg!!.byteInputStream().copySuspending(this)
}
