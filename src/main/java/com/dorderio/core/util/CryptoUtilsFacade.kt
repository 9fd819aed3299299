package com.dorderio.core.util

/** The string encryption helpers of CryptoUtils.kt, called by class name. */
object CryptoUtils {
    @JvmStatic fun encode(value: String): String = value.encodeToBase64()
    @JvmStatic fun encrypt(value: String): String = value.encrypt()
    @JvmStatic fun decrypt(value: String): String = value.decrypt()
}
