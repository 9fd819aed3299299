/*
 * Gson type token for List<InstalledAppInfo>, the same type as InstalledAppInfoListTypeToken.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.InstalledAppInfo

class InstalledAppInfoListTypeToken2 : com.google.gson.reflect.TypeToken<List<InstalledAppInfo>>()
