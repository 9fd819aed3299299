package com.squareup.picasso

import android.content.Context
import java.io.File

/**
 * Returns an HTTP cache stored in the "app-cache" folder of the app's cache directory.
 */
val Context.defaultCache: okhttp3.Cache
    get() {
        val cacheDir = File(this.cacheDir, "app-cache")
        // The directory is created before its size is computed; an existing folder is left as is.
        cacheDir.mkdirs()
        val size = cacheDir.defaultCacheSize
        return okhttp3.Cache(cacheDir, size)
    }

/**
 * Disk cache size for the given directory, as calculated by Picasso.
 */
private val File.defaultCacheSize: Long
    get() = Utils.calculateDiskCacheSize(this)

/**
 * Returns an HTTP cache stored in Picasso's default cache directory.
 */
val Context.defaultPicassoCache: okhttp3.Cache
    get() {
        // Throws if Picasso's helper returns null.
        val cacheDir = Utils.createDefaultCacheDir(this)!!
        val defaultCacheSize = cacheDir.defaultCacheSize
        return okhttp3.Cache(cacheDir, defaultCacheSize)
    }
