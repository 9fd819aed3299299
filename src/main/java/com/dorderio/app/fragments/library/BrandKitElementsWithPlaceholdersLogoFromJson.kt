/*
 * Builds a BrandKitLogo from a JSON element whose type is LOGO in any letter case, else null.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitLogo

import org.json.JSONObject

fun logoFromJson(joElement: JSONObject): BrandKitLogo? {
    return if (joElement.optString("type").equals("LOGO", ignoreCase = true))
        BrandKitLogo(joElement)
    else
        null
}
