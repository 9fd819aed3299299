/*
 * Encrypts a string by generating a fresh 16-byte random key, running the cipher from
 * AesCipherHelper under that key, and Base64-encoding the key followed by the cipher output;
 * decryption reverses this. The key travels as the first 16 decoded bytes, so decrypt and
 * decryptOrNull split the data there into key and payload. At each step a failure falls back to a
 * simpler form instead of throwing. Every catch rethrows CancellationException so that coroutine
 * cancellation still propagates.
 */
package com.dorderio.core.util

import android.util.Base64
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import javax.crypto.Cipher

/**
 * Empty input is returned as it is, so an empty string never gains a key prefix.
 */
fun String.encrypt(): String =
    if (isEmpty())
        this
    else try {
        val stringBytes = toByteArray()

        try {
            val secretKey = SecureRandom().run {
                ByteArray(16).also { nextBytes(it) }
            }

            try {
                // The result is 16 key bytes followed by the cipher output, and the whole array is
                // Base64-encoded by the call after the outer catch.
                secretKey + AesCipherHelper.createCipher(Cipher.ENCRYPT_MODE, secretKey).doFinal(stringBytes)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                w(6, e)

                // Fall back to the Base64 form of the plain text behind the random prefix
                try {
                    // For example, "hi" becomes 16 key bytes plus the 4 characters of its Base64
                    // text, which is 20 bytes and encodes to 28 characters.
                    secretKey + encodeToBase64().toByteArray()
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    w(6, e)

                    // As a last resort the plain bytes are used alone, with no key prefix, and
                    // they are still Base64-encoded below.
                    stringBytes
                }
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            w(6, e)

            stringBytes
        }.encodeToBase64()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        w(6, e)

        // This is reached only when the final Base64 step throws, and the caller gets the input
        // back unchanged.
        this
    }

/**
 * Apart from cancellation this never throws, because any failure ends by returning the input text
 * itself.
 */
fun String.decrypt(): String =
    if (isEmpty())
        this
    else {
        val stringBytes = toByteArray()

        try {
            val dataBytes = decodeToBase64()
            // Malformed Base64, or data that decodes to fewer than 16 bytes, throws here and lands
            // in the outer catch.
            val secretKey = dataBytes.copyOfRange(0, 16)

            try {
                val encryptedBytes = dataBytes.copyOfRange(16, dataBytes.size)

                String(AesCipherHelper.createCipher(Cipher.DECRYPT_MODE, secretKey).doFinal(encryptedBytes))
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                w(6, e)

                // Fall back to reading the data after the first 16 bytes as plain Base64
                try {
                    // This undoes encrypt's fallback, where the bytes after the key are the Base64
                    // text of the plain string.
                    val decodedBytes = String(dataBytes.copyOfRange(16, dataBytes.size)).decodeToBase64()

                    String(decodedBytes)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    w(6, e)

                    String(stringBytes)
                }
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            w(6, e)

            String(stringBytes)
        }
    }

/**
 * It follows the same steps as decrypt, but empty input and every failure give null instead of the
 * input.
 */
fun String.decryptOrNull(): String? =
    if (isEmpty())
        null
    else try {
        val dataBytes = decodeToBase64()
        val secretKey = dataBytes.copyOfRange(0, 16)

        try {
            val encryptedBytes = dataBytes.copyOfRange(16, dataBytes.size)

            String(AesCipherHelper.createCipher(Cipher.DECRYPT_MODE, secretKey).doFinal(encryptedBytes))
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            w(6, e)

            // Fall back to reading the data after the first 16 bytes as plain Base64
            try {
                val decodedBytes = String(dataBytes.copyOfRange(16, dataBytes.size)).decodeToBase64()

                String(decodedBytes)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                w(6, e)

                null
            }
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        w(6, e)

        null
    }

/**
 * NO_WRAP keeps the output on one line with no line terminators, and the decoder below uses the
 * same flag.
 */
fun ByteArray.encodeToBase64(): String =
    Base64.encodeToString(this, Base64.NO_WRAP)

fun String.decodeToBase64(): ByteArray =
    Base64.decode(this, Base64.NO_WRAP)

fun String.encodeToBase64(): String =
    toByteArray().encodeToBase64()
