/*
 * Builds the body of a lazy column for making a custom stamp: a header item driven by the shared
 * picker state, followed by a padded block holding a date switch and a time switch. The class acts
 * as a function over LazyListScope, so invoke runs whenever the lazy column builds its content.
 * Each switch handler stores its own new value, reads the other switch's state, formats the
 * current moment with the flags of whichever switches are on, and writes the result as the stamp's
 * subtitle. It then mirrors that subtitle into customSubtitle and pickerItem, so the header and
 * later acceptance see the same values.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import android.text.format.DateUtils
import android.text.format.DateUtils.FORMAT_SHOW_DATE
import android.text.format.DateUtils.FORMAT_SHOW_TIME
import android.text.format.DateUtils.FORMAT_SHOW_YEAR
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.utils.debugTestTag
import java.util.Calendar

/**
 * Holds no state of its own; every MutableState is shared with the caller, and stampPickerItem is
 * changed in place by both switch handlers before it is reassigned to pickerItem.
 */
internal class CustomStampCreatorLazyContent(
    private val pickerValues: StampPickerValues,
    private val density: Density,
    private val componentWidth: MutableIntState,
    private val context: Context,
    private val stampPickerItem: StampPickerItem,
    private val customColor: MutableIntState,
    private val customText: MutableState<String>,
    private val customSubtitle: MutableState<String?>,
    private val pickerItem: MutableState<StampPickerItem>,
    private val styling: StampPickerStyling,
    private val isDateChecked: MutableState<Boolean>,
    private val isTimeChecked: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {

    /**
     * Adds exactly two items in a fixed order: the header first, then the switch block.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            // Receives the same customSubtitle and pickerItem states that the switches write, so
            // it reflects their changes.
            CustomStampHeaderItem(
                pickerValues,
                density,
                componentWidth,
                context,
                stampPickerItem,
                customColor,
                customText,
                customSubtitle,
                pickerItem,
            )
        }
        lazyColumn.item {
            Column(
                modifier = Modifier
                    .padding(horizontal = 10.dp),
            ) {
                // SpaceBetween puts the label at the start and the switch at the end of a
                // full-width row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = stringResource(id = R.string.pspdf__date_switch))
                    // The new checked value picks the date flags, and the stored time state picks
                    // the time flag. For example, date on and time off gives FORMAT_SHOW_DATE or
                    // FORMAT_SHOW_YEAR, a date with its year and no time. Date off with time on
                    // gives FORMAT_SHOW_TIME alone. When both are off the formatted text is thrown
                    // away and the subtitle becomes null.
                    Switch(
                        checked = isDateChecked.value,
                        onCheckedChange = {
                            isDateChecked.value = it
                            val calendar = Calendar.getInstance()
                            val formattedDate =
                                DateUtils.formatDateTime(
                                    context,
                                    calendar.timeInMillis,
                                    (if (it) FORMAT_SHOW_DATE or FORMAT_SHOW_YEAR else 0) or
                                        (if (isTimeChecked.value) FORMAT_SHOW_TIME else 0),
                                )
                            stampPickerItem.subtitle = if (it || isTimeChecked.value) formattedDate else null
                            customSubtitle.value = stampPickerItem.subtitle
                            pickerItem.value = stampPickerItem
                        },
                        modifier = Modifier.debugTestTag("custom_stamp_date_switch"),
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color(styling.primaryColor),
                            checkedTrackColor = Color(styling.primaryColor),
                        ),
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = stringResource(id = R.string.pspdf__time_switch))
                    // Mirrors the date handler with the roles swapped: the new value picks the
                    // time flag and the stored date state picks the date flags. The same four
                    // on/off combinations give the same subtitles whichever switch was toggled
                    // last.
                    Switch(
                        checked = isTimeChecked.value,
                        onCheckedChange = {
                            isTimeChecked.value = it
                            val calendar = Calendar.getInstance()
                            val formattedTime =
                                DateUtils.formatDateTime(
                                    context,
                                    calendar.timeInMillis,
                                    (if (isDateChecked.value) FORMAT_SHOW_DATE or FORMAT_SHOW_YEAR else 0) or
                                        (if (it) FORMAT_SHOW_TIME else 0),
                                )
                            stampPickerItem.subtitle = if (it || isDateChecked.value) formattedTime else null
                            customSubtitle.value = stampPickerItem.subtitle
                            pickerItem.value = stampPickerItem
                        },
                        modifier = Modifier.debugTestTag("custom_stamp_time_switch"),
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color(styling.primaryColor),
                            checkedTrackColor = Color(styling.primaryColor),
                        ),
                    )
                }
            }
        }
    }
}
