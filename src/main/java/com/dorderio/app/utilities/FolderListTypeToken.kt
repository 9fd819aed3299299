/*
 * Captures the List<Folder> generic type so Gson can build typed folder lists.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Folder
import com.google.gson.reflect.TypeToken

class FolderListTypeToken : TypeToken<List<Folder>>()
