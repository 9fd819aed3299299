/*
 * Two-JSONObject callback that ignores both arguments and redisplays the activity's print order,
 * doing nothing when that order is null.
 */
package com.dorderio.app.activity.main

import org.json.JSONObject

internal class OrderPrintActivityRefreshOrder(private val activity: OrderPrintActivity) : (JSONObject, JSONObject) -> Unit {
  fun refreshOrder(urlExtension: JSONObject, response: JSONObject) {
    activity.printOrder?.let { activity.showOrder(it) }
  }

  override fun invoke(p1: JSONObject, p2: JSONObject) = refreshOrder(p1, p2)
}
