/*
 * Stateless function object that builds a BrandKitFolder from each JSON object it is given.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitFolder
import org.json.JSONObject

internal object FolderFromJson : (@ParameterName(name = "it") JSONObject) -> BrandKitFolder {
  override operator fun invoke(it: JSONObject) : BrandKitFolder {
    return BrandKitFolder(it)
  }
}
