/*
 * Gson type token that carries the generic type List<InstalledAppInfo>.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.InstalledAppInfo

class InstalledAppInfoListTypeToken : com.google.gson.reflect.TypeToken<List<InstalledAppInfo>>()
