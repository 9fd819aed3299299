package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

// Explicit projection so the generic signature is List<? extends String>
class WildcardStringListTypeToken : TypeToken<List<out String>>()
