/*
 * Subclassing Gson's TypeToken keeps the generic List<Folder> type available at runtime.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Folder
import com.google.gson.reflect.TypeToken

internal class FolderListTypeToken : TypeToken<List<Folder>>()
