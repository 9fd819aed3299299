package dorderio.multiplatform.generated.resources

import org.jetbrains.compose.resources.DrawableResource

/**
 * Each drawable is built only on its first read and then cached, so unused icons cost nothing.
 */
internal object CommonMainDrawable0 {
  /**
   * Default lazy mode is synchronized, so concurrent first reads build the resource once.
   */
  public val ic_add: DrawableResource by lazy { buildIconAdd() }

  public val ic_blink: DrawableResource by lazy { buildIconBlink() }

  public val ic_close: DrawableResource by lazy { buildIconClose() }

  public val ic_color_wheel_48dp: DrawableResource by lazy {
      buildIconColorWheel48dp()
  }

  public val ic_cross: DrawableResource by lazy { buildIconCross() }

  public val ic_crown_circle: DrawableResource by lazy {
      buildIconCrownCircle()
  }

  public val ic_flag_triangular: DrawableResource by lazy {
      buildIconFlagTriangular()
  }

  public val ic_magic_wand: DrawableResource by lazy { buildIconMagicWand() }

  public val ic_regenerate: DrawableResource by lazy { buildIconRegenerate() }

  public val ic_spark_big: DrawableResource by lazy { buildIconSparkBig() }

  public val ic_spark_small: DrawableResource by lazy { buildIconSparkSmall() }

  public val ic_style_placeholder: DrawableResource by lazy {
      buildIconStylePlaceholder()
  }
}
