// Stand-in for Anko's intent internals (org.jetbrains.anko.internals, not served here): puts the
// extras into an Intent, by their types, and starts it.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Builds an Intent whose extras come from key-value pairs, put into a Bundle by runtime type, and
 * starts it.
 */
object AnkoInternals {
    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent =
        Intent(ctx, clazz).also { if (params.isNotEmpty()) fillIntentArguments(it, params) }

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    @JvmStatic
    fun internalStartActivityForResult(
        act: Activity,
        activity: Class<out Activity>,
        requestCode: Int,
        params: Array<out Pair<String, Any?>>
    ) {
        act.startActivityForResult(createIntent(act, activity, params), requestCode)
    }

    @JvmStatic
    fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
        intent.putExtras(bundleOf(params))
    }

    @JvmStatic
    fun bundleOf(params: Array<out Pair<String, Any?>>): Bundle = Bundle().apply {
        for ((key, value) in params) {
            // Other arrays fall back to putSerializable and unknown types throw
            // IllegalArgumentException here; Anko throws AnkoException for both.
            when (value) {
                null -> putSerializable(key, null)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is CharSequence -> putCharSequence(key, value)
                is Float -> putFloat(key, value)
                is Double -> putDouble(key, value)
                is Char -> putChar(key, value)
                is Short -> putShort(key, value)
                is Byte -> putByte(key, value)
                is Boolean -> putBoolean(key, value)
                is Bundle -> putBundle(key, value)
                is Parcelable -> putParcelable(key, value)
                is IntArray -> putIntArray(key, value)
                is LongArray -> putLongArray(key, value)
                is FloatArray -> putFloatArray(key, value)
                is DoubleArray -> putDoubleArray(key, value)
                is BooleanArray -> putBooleanArray(key, value)
                is ByteArray -> putByteArray(key, value)
                is CharArray -> putCharArray(key, value)
                is ShortArray -> putShortArray(key, value)
                is Array<*> -> when {
                    value.isArrayOf<String>() -> @Suppress("UNCHECKED_CAST") putStringArray(key, value as Array<String>)
                    value.isArrayOf<Parcelable>() -> @Suppress("UNCHECKED_CAST") putParcelableArray(key, value as Array<Parcelable>)
                    else -> putSerializable(key, value)
                }
                is Serializable -> putSerializable(key, value)
                else -> throw IllegalArgumentException("Extra \"$key\" has an unsupported type ${value.javaClass.name}")
            }
        }
    }
}
