/*
 * Builds fixed layouts for the annotation creation toolbar and returns the one that fits the
 * number of slots available. The constructor fills five preset lists once, and getGroupPreset only
 * chooses among them by capacity, so each call hands back the same list instances. Every list
 * stays empty unless the rule set contains MEASUREMENT_TOOLS. Groups generated from these presets
 * are reported as selectable.
 */
package com.pspdfkit.internal.ui.toolbar.grouping.presets

import android.content.Context

import androidx.annotation.IntRange

import com.pspdfkit.R
import com.pspdfkit.internal.ui.toolbar.grouping.AdaptiveGroupingRule
import com.pspdfkit.ui.toolbar.grouping.presets.AnnotationCreationToolbarItemGroups
import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem
import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule

import java.util.EnumSet

/**
 * Represents a menu item grouping preset for annotation creation toolbar.
 *
 * * If [AdaptiveGroupingRule.MEASUREMENT_TOOLS] is enabled then measurements will be extracted from [AnnotationCreationToolbarItemGroups.DRAWING_GROUP]
 *   and added to the drawing group as a single action: [AnnotationCreationToolbarItemGroups.DRAWING_GROUP_PLUS_MEASUREMENTS].
 *   The presets are only filled when this rule is enabled.
 *
 *
 * Annotation creation toolbar will use one of the following "presets" depending on the available space:
 * ```
 *   Available space:
 *                                   ↕ 4
 * === (markup) (drawing+measurements) [type picker] | (undo&redo) ===========
 *                                   ↕ 5
 * ============================================= (markup) (drawing) **(measurements)** [type picker] | (undo&redo)
 *                                 ↕ 6-7
 *  === (markup) (writing&media) (drawing) **(measurements)** [type picker] | (undo&redo) ============
 *                                    ↕ 8
 *  === (markup) (writing) (drawing) **(measurements)** (media) [eraser] [type picker] | (undo&redo) =================
 *                                 ↕ 9+
 * === (markup) (writing) (drawing) (measurements) (media) [eraser] [type picker] | (undo) (redo) ============
 * ```
 */
internal class AnnotationCreationToolbarAdaptiveGroupingRule(
    context: Context,
    groupingRules: EnumSet<AdaptiveGroupingRule>,
) : PresetMenuItemGroupingRule(context) {

    /**
     * Each list's length matches the capacity it serves: 4, 5, 6, 8 and 9 entries. The six-entry
     * list also serves capacity 7, so one slot is left unused there.
     */
    private val fourItemsGrouping = ArrayList<MenuItem>(4)
    private val fiveItemsGrouping = ArrayList<MenuItem>(5)
    private val sixItemsGrouping = ArrayList<MenuItem>(6)
    private val eightItemsGrouping = ArrayList<MenuItem>(8)
    private val nineItemsGrouping = ArrayList<MenuItem>(9)

    init {
        // An empty set throws IllegalArgumentException before any list is filled.
        require(!groupingRules.isEmpty()) { "Grouping rules may not be empty." }

        // Without MEASUREMENT_TOOLS nothing is added, so getGroupPreset returns an empty list for
        // every capacity.
        if (groupingRules.contains(AdaptiveGroupingRule.MEASUREMENT_TOOLS)) {
            // This same group object opens both the four- and five-entry layouts, while the wider
            // layouts start with MARKUP_GROUP instead.
            val measurementItemsGroup = AnnotationCreationToolbarItemGroups.MARKUP_GROUP_EXTRA
            fourItemsGrouping.add(measurementItemsGroup)
            // Drawing and measurement tools share a single slot here so that the whole layout fits
            // in four entries.
            fourItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_PLUS_MEASUREMENTS)
            fourItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            fourItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            fiveItemsGrouping.add(measurementItemsGroup)
            fiveItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP)
            // With five slots, measurements move out of the combined entry and get their own slot
            // next to DRAWING_GROUP.
            fiveItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            fiveItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            fiveItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            // Writing and multimedia share one slot, which is what brings this layout to six
            // entries.
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.WRITING_AND_MULTIMEDIA_GROUP)
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP)
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            sixItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.WRITING_GROUP)
            // The eraser leaves the drawing group and becomes its own item, and writing and
            // multimedia split apart, giving eight entries.
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_NO_ERASER)
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.MULTIMEDIA_GROUP)
            eightItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser))
            eightItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.WRITING_GROUP)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_NO_ERASER)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.MULTIMEDIA_GROUP)
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser))
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            // Only the nine-entry layout gives undo and redo separate items, which uses the one
            // extra slot over the eight-entry layout.
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_undo))
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_redo))
        }
    }

    override fun getGroupPreset(
        @IntRange(from = 4) capacity: Int,
        itemsCount: Int,
    ): List<MenuItem> {
        // Example: capacity 7 matches 6..7 and returns the six-entry list. Capacity 3 lies outside
        // the annotated range, matches no branch and falls through to else, which returns the
        // nine-entry list.
        return when {
            capacity == 4 -> fourItemsGrouping
            capacity == 5 -> {
                fiveItemsGrouping
            }
            capacity in 6..7 -> {
                sixItemsGrouping
            }
            capacity == 8 -> {
                eightItemsGrouping
            }
            // For any capacity of 9 or more, this branch and else both return the nine-entry list,
            // so itemsCount does not change the result.
            capacity >= 9 && capacity < itemsCount -> {
                nineItemsGrouping
            }
            else -> nineItemsGrouping
        }
    }

    /**
     * Always true, whatever the capacity or the grouping rules.
     */
    override fun areGeneratedGroupItemsSelectable() = true
}
