package com.dorderio.app.fragments

import com.dorderio.app.model.Folder
import com.google.gson.reflect.TypeToken

/**
 * Subclassing TypeToken gives Gson the Folder type for parseFolder.
 */
class ProjectFolderTypeToken : TypeToken<Folder>()
