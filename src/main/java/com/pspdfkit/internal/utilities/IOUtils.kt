@file:JvmName("IOUtils")

package com.pspdfkit.internal.utilities

/**
 * Swaps the byte order of each 16-bit value inside a buffer.
 */
fun reverseShortBufferEndian(byteArray: ByteArray) {
    var i = 0
    // Stops at size - 1, so an odd-length array keeps its last byte in place and an empty array is
    // untouched. Example: 12 34 56 becomes 34 12 56.
    while (i < byteArray.size - 1) {
        val c = byteArray[i]
        byteArray[i] = byteArray[i + 1]
        byteArray[i + 1] = c
        i += 2
    }
}
