package com.dorderio.app.fragments.editor

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.provider.BaseColumns
import android.provider.MediaStore
import com.dorderio.app.model.Media

/**
 * The media of a MediaStore [collection], newest first: each a local file (its path as fileUrl)
 * with its content uri as url. Empty when the store can't be read.
 */
@Suppress("DEPRECATION")
fun ContentResolver.queryMedia(collection: Uri): MutableList<Media> =
    query(collection, arrayOf(BaseColumns._ID, MediaStore.MediaColumns.DATA), null, null, "${MediaStore.MediaColumns.DATE_ADDED} DESC")
        ?.use { cursor ->
            val media = mutableListOf<Media>()
            while (cursor.moveToNext())
                media += Media(Media.TYPE_LOCAL).apply {
                    fileUrl = cursor.getString(1)
                    url = ContentUris.withAppendedId(collection, cursor.getLong(0)).toString()
                }
            media
        } ?: mutableListOf()
