package com.pspdfkit.internal.contentediting.customserializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Represents a serialized color in a #RRGGBB format. Note: does NOT support transparency! */
internal object ColorSerializer : KSerializer<Int> {
    const val PREFIX = '#'

    /** Colors in a hexadecimal system contains 6 digits, one pair for each color of RGB. */
    const val SUPPORTED_DIGITS = 6
    const val BASE = 16

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serialName = "Color", kind = PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Int) {
        // toUInt keeps negative ARGB ints unsigned. 0xFF336699 prints as ff336699, takeLast drops
        // the alpha to leave 336699, and 0xFF pads to 0000ff.
        val convertedColor = value.toUInt()
            .toString(BASE)
            .takeLast(SUPPORTED_DIGITS)
            .padStart(SUPPORTED_DIGITS, padChar = '0')

        // The capacity is seven: the '#' plus six digits.
        encoder.encodeString(buildString(SUPPORTED_DIGITS + 1) {
            append(PREFIX)
            append(convertedColor)
        })
    }

    /**
     * takeLast skips the '#', so "#336699" becomes 0xFF336699. Non-hex digits throw
     * NumberFormatException.
     */
    override fun deserialize(decoder: Decoder): Int {
        return decoder.decodeString()
            .takeLast(SUPPORTED_DIGITS)
            .toInt(radix = BASE)
            // We only support RGB values, not ARGB. Set alpha to 1.0.
            .or(-0x1000000)
    }
}
