package com.dorderio.app.utilities

import okhttp3.OkHttpClient

/** The one client every other is built from (newBuilder), so all share its connection pool and dispatcher. */
val baseHttpClient: OkHttpClient by lazy { OkHttpClient() }
