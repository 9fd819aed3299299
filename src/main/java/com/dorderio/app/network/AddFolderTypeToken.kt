/*
 * Gson type token that lets Gson parse responses into Folder.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Folder
import com.google.gson.reflect.TypeToken

internal class AddFolderTypeToken : TypeToken<Folder>()
