/*
 * Creates AES/CBC/PKCS5Padding ciphers keyed from keySeed passed through CryptoUtils.encode;
 * getKeyBytes rebuilds the key on every createCipher call, so callers supply only the mode and IV.
 */
package com.dorderio.core.util

import com.dorderio.core.base.keySeed
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCipherHelper {

    // Builds a 16 byte key: the last 16 characters, or the text left-padded with 'X'
    private fun getKeyBytes(): ByteArray {
        val base64Secret = CryptoUtils.encode(keySeed())
        // Drops the last three characters, e.g. 24 encoded characters leave 21, of which the last
        // 16 become the key.
        val secretKey = base64Secret.substring(0, base64Secret.length - 3)
        val fixedKey = when {
            secretKey.length > 16 -> secretKey.substring(secretKey.length - 16)
            else -> secretKey
        }
        val paddedKey = when {
            fixedKey.length < 16 -> fixedKey.padStart(16, 'X')
            else -> fixedKey
        }
        return paddedKey.toByteArray(Charsets.UTF_8)
    }

    fun createCipher(mode: Int, iv: ByteArray): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(getKeyBytes(), "AES")
        // For AES the IV must be 16 bytes, or init throws.
        val ivSpec = IvParameterSpec(iv)
        cipher.init(mode, keySpec, ivSpec)
        return cipher
    }
}
