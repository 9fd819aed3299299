/*
 * A Gson TypeToken subclass that captures InstalledAppInfo as its type argument.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.model.InstalledAppInfo
import com.google.gson.reflect.TypeToken

class AdTypeToken : TypeToken<InstalledAppInfo>()
