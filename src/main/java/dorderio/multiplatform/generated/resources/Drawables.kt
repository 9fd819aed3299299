/*
 * Declares the common drawable resources and hands them out as lazily built DrawableResource
 * values. Each init_ function builds one resource from an id and a set of file entries.
 * CommonMainDrawable0 calls that function the first time the matching property is read and keeps
 * the result. The DrawableMarker extensions at the end forward to those properties. Eleven of the
 * twelve drawables map to a single unqualified XML file, while ic_color_wheel_48dp lists PNG
 * variants per screen density. The file-level opt-in lets the code use APIs that require
 * InternalResourceApi.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package dorderio.multiplatform.generated.resources

import org.jetbrains.compose.resources.DensityQualifier
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem

/**
 * Holds one lazy property per drawable. Each initializer runs at most once, on the first read, and
 * every later read returns that same DrawableResource. Adding a drawable means adding a property
 * here, an init_ function and a marker extension, all with the same name.
 */
internal object CommonMainDrawable0 {
  public val ic_add: DrawableResource by 
      lazy { init_ic_add() }

  public val ic_blink: DrawableResource by 
      lazy { init_ic_blink() }

  public val ic_close: DrawableResource by 
      lazy { init_ic_close() }

  /**
   * This is the only property here whose initializer returns several file entries rather than one.
   */
  public val ic_color_wheel_48dp: DrawableResource by 
      lazy { init_ic_color_wheel_48dp() }

  public val ic_cross: DrawableResource by 
      lazy { init_ic_cross() }

  public val ic_crown_circle: DrawableResource by 
      lazy { init_ic_crown_circle() }

  public val ic_flag_triangular: DrawableResource by 
      lazy { init_ic_flag_triangular() }

  public val ic_magic_wand: DrawableResource by 
      lazy { init_ic_magic_wand() }

  public val ic_regenerate: DrawableResource by 
      lazy { init_ic_regenerate() }

  public val ic_spark_big: DrawableResource by 
      lazy { init_ic_spark_big() }

  public val ic_spark_small: DrawableResource by 
      lazy { init_ic_spark_small() }

  public val ic_style_placeholder: DrawableResource by 
      lazy { init_ic_style_placeholder() }
}

/**
 * Every init_ function follows this shape. The id is "drawable:" followed by the resource name,
 * and the set holds ResourceItem entries of qualifiers, relative path and two -1 values. An empty
 * qualifier set puts no density or other constraint on the entry.
 */
private fun init_ic_add(): DrawableResource {
  return DrawableResource(
  "drawable:ic_add",
    setOf(
      ResourceItem(setOf(), "drawable/ic_add.xml", -1, -1),
    )
  )
}

private fun init_ic_blink(): DrawableResource {
  return DrawableResource(
  "drawable:ic_blink",
    setOf(
      ResourceItem(setOf(), "drawable/ic_blink.xml", -1, -1),
    )
  )
}

private fun init_ic_close(): DrawableResource {
  return DrawableResource(
  "drawable:ic_close",
    setOf(
      ResourceItem(setOf(), "drawable/ic_close.xml", -1, -1),
    )
  )
}

/**
 * Lists five PNG entries. Four are tagged with HDPI, XHDPI, XXHDPI or XXXHDPI and live under the
 * matching drawable-* folder, and the fifth has no qualifier and sits in plain drawable/. The
 * entries differ in both path and qualifiers, so setOf keeps all five.
 */
private fun init_ic_color_wheel_48dp(): DrawableResource {
  return DrawableResource(
  "drawable:ic_color_wheel_48dp",
    setOf(
      ResourceItem(setOf(DensityQualifier.HDPI), "drawable-hdpi/ic_color_wheel_48dp.png", -1, -1),
      ResourceItem(setOf(DensityQualifier.XHDPI), "drawable-xhdpi/ic_color_wheel_48dp.png", -1, -1),
      ResourceItem(setOf(DensityQualifier.XXHDPI), "drawable-xxhdpi/ic_color_wheel_48dp.png", -1, -1),
      ResourceItem(setOf(DensityQualifier.XXXHDPI), "drawable-xxxhdpi/ic_color_wheel_48dp.png", -1, -1),
      ResourceItem(setOf(), "drawable/ic_color_wheel_48dp.png", -1, -1),
    )
  )
}

private fun init_ic_cross(): DrawableResource {
  return DrawableResource(
  "drawable:ic_cross",
    setOf(
      ResourceItem(setOf(), "drawable/ic_cross.xml", -1, -1),
    )
  )
}

private fun init_ic_crown_circle(): DrawableResource {
  return DrawableResource(
  "drawable:ic_crown_circle",
    setOf(
      ResourceItem(setOf(), "drawable/ic_crown_circle.xml", -1, -1),
    )
  )
}

private fun init_ic_flag_triangular(): DrawableResource {
  return DrawableResource(
  "drawable:ic_flag_triangular",
    setOf(
      ResourceItem(setOf(), "drawable/ic_flag_triangular.xml", -1, -1),
    )
  )
}

private fun init_ic_magic_wand(): DrawableResource {
  return DrawableResource(
  "drawable:ic_magic_wand",
    setOf(
      ResourceItem(setOf(), "drawable/ic_magic_wand.xml", -1, -1),
    )
  )
}

private fun init_ic_regenerate(): DrawableResource {
  return DrawableResource(
  "drawable:ic_regenerate",
    setOf(
      ResourceItem(setOf(), "drawable/ic_regenerate.xml", -1, -1),
    )
  )
}

private fun init_ic_spark_big(): DrawableResource {
  return DrawableResource(
  "drawable:ic_spark_big",
    setOf(
      ResourceItem(setOf(), "drawable/ic_spark_big.xml", -1, -1),
    )
  )
}

private fun init_ic_spark_small(): DrawableResource {
  return DrawableResource(
  "drawable:ic_spark_small",
    setOf(
      ResourceItem(setOf(), "drawable/ic_spark_small.xml", -1, -1),
    )
  )
}

private fun init_ic_style_placeholder(): DrawableResource {
  return DrawableResource(
  "drawable:ic_style_placeholder",
    setOf(
      ResourceItem(setOf(), "drawable/ic_style_placeholder.xml", -1, -1),
    )
  )
}

/**
 * Each extension getter reads the CommonMainDrawable0 property of the same name. Whether a
 * drawable is first reached through the object or through ResourceReader.DrawableMarker, the same
 * lazy initializer runs once and both paths return the same instance.
 */
internal val ResourceReader.DrawableMarker.ic_add: DrawableResource
  get() = CommonMainDrawable0.ic_add

internal val ResourceReader.DrawableMarker.ic_blink: DrawableResource
  get() = CommonMainDrawable0.ic_blink

internal val ResourceReader.DrawableMarker.ic_close: DrawableResource
  get() = CommonMainDrawable0.ic_close

internal val ResourceReader.DrawableMarker.ic_color_wheel_48dp: DrawableResource
  get() = CommonMainDrawable0.ic_color_wheel_48dp

internal val ResourceReader.DrawableMarker.ic_cross: DrawableResource
  get() = CommonMainDrawable0.ic_cross

internal val ResourceReader.DrawableMarker.ic_crown_circle: DrawableResource
  get() = CommonMainDrawable0.ic_crown_circle

internal val ResourceReader.DrawableMarker.ic_flag_triangular: DrawableResource
  get() = CommonMainDrawable0.ic_flag_triangular

internal val ResourceReader.DrawableMarker.ic_magic_wand: DrawableResource
  get() = CommonMainDrawable0.ic_magic_wand

internal val ResourceReader.DrawableMarker.ic_regenerate: DrawableResource
  get() = CommonMainDrawable0.ic_regenerate

internal val ResourceReader.DrawableMarker.ic_spark_big: DrawableResource
  get() = CommonMainDrawable0.ic_spark_big

internal val ResourceReader.DrawableMarker.ic_spark_small: DrawableResource
  get() = CommonMainDrawable0.ic_spark_small

internal val ResourceReader.DrawableMarker.ic_style_placeholder: DrawableResource
  get() = CommonMainDrawable0.ic_style_placeholder
