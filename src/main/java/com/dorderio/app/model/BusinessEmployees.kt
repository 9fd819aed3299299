/*
 * Company-size buckets for a picker, each titled from its bounds, so N6_25 shows "6–25".
 */
package com.dorderio.app.model

import android.graphics.drawable.Drawable
import com.dorderio.core.fragment.PickerItem
import com.dorderio.core.util.nameOf

enum class BusinessEmployees(val minAmount: Int, val maxAmount: Int) : PickerItem {
  N1_5(1, 5),
  N6_25(6, 25),
  N26_50(26, 50),
  N51_100(51, 100),
  N101_500(101, 500),
  N501_1000(501, 1000),
  /**
   * Its max is Int.MAX_VALUE, so the title shows "1000+" instead of a range.
   */
  N1000_PLUS(1000, Int.MAX_VALUE) {
    override val title get() = "$minAmount+"
  };

  override val icon: Drawable? = null
  override val iconId: Int? = null
  override val titleId: Int? = null

  /**
   * Drops the first character of nameOf's result.
   */
  val value = nameOf(this).substring(1)

  override val title: String get() = "$minAmount–$maxAmount"

  /** The company size the bucket goes up to. */
  val count: Int get() = maxAmount

  override val contentDescription: String? get() = null
}
