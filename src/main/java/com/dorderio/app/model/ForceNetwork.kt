/*
 * Request-builder extension making OkHttp bypass its cache and go to the network.
 */
package com.dorderio.app.model

import okhttp3.CacheControl
import okhttp3.Request

internal val ForceNetwork: Request.Builder.() -> Unit = { cacheControl(CacheControl.FORCE_NETWORK) }
