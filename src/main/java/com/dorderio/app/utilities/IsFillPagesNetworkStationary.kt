/*
 * Suspending Context check that returns isStationaryNetworkActive's result directly.
 */
package com.dorderio.app.utilities

import android.content.Context

import com.dorderio.core.util.isStationaryNetworkActive

suspend fun Context.isFillPagesNetworkStationary() =
    isStationaryNetworkActive()
