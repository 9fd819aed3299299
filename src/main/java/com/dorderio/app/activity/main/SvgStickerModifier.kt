/*
 * Reads an SVG's styling into a sticker's colour settings by scanning CSS blocks, then style
 * attributes, then element attributes. Each match adds a StickerAttribute with colour, fill
 * opacity, stroke opacity and palette position, and its stroke colour and width are collected
 * alongside. If every attribute lands at position 0, the sticker gets one flat fill and stroke.
 * Otherwise the list is kept and the most common colours become defaults, after which the optional
 * modify callback runs.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.DrawableSticker.StickerAttribute
import com.dorderio.core.base.hexToColor
import com.dorderio.core.base.toColorOrNull
import com.dorderio.core.base.toHex
import com.dorderio.core.base.colorToHex
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.withAlpha
import com.pixplicity.sharp.Sharp
import java.util.regex.Matcher
import kotlin.math.roundToInt

class SvgStickerModifier(
  val svg: String,
  val modify: (suspend (DrawableSticker, ActivityRef<StickerViewEditorActivity>) -> Boolean)?,
  private val activity: StickerViewEditorActivity
) {

  /**
   * Collects the fill and stroke colours of the SVG into the sticker, then applies [modify] if there is one.
   */
  suspend operator fun invoke(sticker: DrawableSticker, editorActivity: ActivityRef<StickerViewEditorActivity>): Boolean {
    // These locals are shared by all three scans, so index keeps counting across them and gives
    // each unfilled match its overall order.
    val attributes = ArrayList<StickerAttribute>()
    val strokeColors = ArrayList<String>()
    var minStrokeWidth = Float.MAX_VALUE
    var index = 0

    fun addStickersFromMatches(
      matcher: Matcher,
      blockStart: String,
      blockEnd: String,
      separator: Char,
      assignment: Char,
      quoteStart: Char?,
      quoteEnd: Char? = quoteStart
    ) {
      val l = quoteStart?.toString() ?: ""
      val r = quoteEnd?.toString() ?: ""

      while (matcher.find()) {
        // A CSS block "{fill:#f00;stroke:#000}" becomes ";fill:#f00;stroke:#000;": the leading
        // separator lets the first property be matched like the rest, and the trailing closer ends
        // the last value.
        val tag = "$separator${matcher.group().substringAfter(blockStart).substringBefore(blockEnd).substringBefore(blockEnd.last())}$r"
        val (colorAttribute, opacityAttribute) = activity.fillAttributes(tag, blockStart, separator, assignment)
        val hasColor = tag.contains("$separator$colorAttribute$assignment")
        val hasStroke = tag.contains("${separator}stroke$assignment")

        val colorValue = tag.substringAfter("$separator$colorAttribute$assignment$l").substringBefore(r)
        // An unparseable colour falls back to the ARGB value 0xFF000000.
        val colorHex = (Sharp.parseColor(colorValue) ?: colorValue.toColorOrNull(3) ?: -0x1000000).toHex()
        // Opacity is non-null only when the colour attribute is present, and defaults to 1 when no
        // opacity is given.
        val opacity = if (hasColor) {
          tag.substringAfter("$separator$opacityAttribute$assignment$l", "").substringBefore(r)
            .toDoubleOrNull()?.toFloat() ?: 1f
        } else null

        val strokeValue = tag.substringAfter("${separator}stroke$assignment$l").substringBefore(r)
        val strokeHex = (Sharp.parseColor(strokeValue) ?: strokeValue.toColorOrNull(3) ?: -0x1000000).toHex()
        val strokeOpacity = if (hasStroke) {
          tag.substringAfter("${separator}stroke-opacity$assignment$l", "").substringBefore(r)
            .toDoubleOrNull()?.toFloat() ?: 1f
        } else null
        // Width defaults to 1 for a stroke without stroke-width.
        val strokeWidth = if (strokeOpacity != null) {
          tag.substringAfter("${separator}stroke-width$assignment$l", "").substringBefore(r)
            .toDoubleOrNull()?.toFloat() ?: 1f
        } else null

        // Filled elements share the position of an earlier identical colour, or take the next free one
        val position = if (opacity != null) {
          // The code treats fontSize as the fill opacity. Fills #f00, #0f0, #f00 get positions 0,
          // 1, 0.
          attributes.find { it.textColor == colorHex }?.position
            ?: ((attributes.map { if (it.fontSize != null) it.position else -1 }.maxOrNull() ?: -1) + 1)
        } else index

        attributes.add(StickerAttribute(position, colorHex, opacity, strokeOpacity))

        if (strokeWidth != null) {
          strokeColors.add(strokeHex)
          if (strokeWidth < minStrokeWidth) {
            minStrokeWidth = strokeWidth
          }
        }
        index++
      }
    }

    // The order of these calls fixes index values and which colour claims a position first.
    addStickersFromMatches(StickerViewEditorActivity.cssBlockPattern.matcher(svg), "{", "}", ';', ':', null, ';')
    addStickersFromMatches(StickerViewEditorActivity.styleAttributePattern.matcher(svg), "style='", "'", ';', ':', null, ';')
    addStickersFromMatches(StickerViewEditorActivity.elementPattern.matcher(svg), "<", "/>", ' ', '=', '\'')

    val topAttribute = attributes.maxByOrNull { it.position }

    // Position 0 as the maximum means all matches share one slot, so the list collapses into
    // single fill and stroke values.
    if (topAttribute != null && topAttribute.position == 0) {
      val single = attributes.first()
      val filled = attributes.firstOrNull { it.fontSize != null } ?: single
      sticker.attributes = null
      val fillOpacity = filled.fontSize
      sticker.fillColor = if (fillOpacity != null) {
        // An opacity of 0.5 becomes alpha 128, since 127.5 rounds up.
        filled.textColor.hexToColor()?.let { it.withAlpha((fillOpacity * 255).roundToInt()).colorToHex() }
      } else filled.textColor
      // A stroke colour is set only if every collected stroke colour is the same, and only when
      // the first attribute has a stroke.
      sticker.strokeColor = if (single.strokeOpacity != null) strokeColors.distinct().singleOrNull() else null
      sticker.strokeWidth = if (single.strokeOpacity != null) minStrokeWidth else null
    } else {
      // With no matches, attributes, fill and stroke all end up null.
      sticker.attributes = if (attributes.isNotEmpty()) attributes else null
      sticker.fillColor = attributes.filter { it.fontSize != null }.groupingBy { it.textColor }.eachCount()
        .maxByOrNull { it.value }?.key
      val strokeColor = strokeColors.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key
      sticker.strokeColor = strokeColor
      sticker.strokeWidth = if (strokeColor != null) minStrokeWidth else null
    }

    // This is false when modify is null.
    return modify?.invoke(sticker, editorActivity) == true
  }
}
