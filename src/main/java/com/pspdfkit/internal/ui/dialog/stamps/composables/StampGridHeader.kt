/*
 * Renders the header above the stamp picker grid. A full-width top row shows a stamp icon and the
 * create-stamp label on the left, and on the right the given item followed by a chevron. A
 * custom-stamp description line sits beneath that row. All spacing comes from StampPickerValues,
 * built from the current context and density. The preview supplies an APPROVED predefined stamp as
 * the item.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem

@Composable
internal fun StampGridHeader(modifier: Modifier, item: StampPickerItem) {
    // Built from the composition's context and density, so spacing follows the current resources.
    // It is not wrapped in remember, so it is recreated on every recomposition.
    val values = StampPickerValues(LocalContext.current, LocalDensity.current)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = values.HorizontalPadding,
                top = values.HorizontalPadding,
                end = values.VerticalPadding,
            ),
        horizontalAlignment = Alignment.Start,
    ) {
        // SpaceBetween pushes the icon and label group to the start edge, and the item with its
        // chevron to the end edge of the full-width row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier,
            ) {
                Icon(
                    painter = painterResource(R.drawable.pspdf__ic_stamp),
                    contentDescription = "",
                )
                Spacer(modifier = Modifier.width(values.HorizontalPadding))
                Text(
                    text = stringResource(id = R.string.pspdf__create_stamp),
                )
            }

            // Only this group gets vertical padding, which adds space above and below the item
            // preview inside the row.
            Row(
                modifier = Modifier.padding(top = values.VerticalPadding, bottom = values.VerticalPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Reuses the grid cell composable to show the passed item, with a plain modifier.
                StampGridItem(Modifier, item)

                Icon(
                    painter = painterResource(R.drawable.pspdf__ic_chevron_right),
                    contentDescription = "",
                )
            }
        }
        Text(
            text = stringResource(id = R.string.pspdf__stamp_custom_description),
            modifier = Modifier.padding(top = values.HeaderPadding, bottom = values.HeaderPadding),
        )
    }
}

@Composable
@Preview
internal fun StampGridHeaderPreview() {
    // build() turns the builder into the StampPickerItem that the header takes.
    val item = StampPickerItem.fromPredefinedType(LocalContext.current, PredefinedStampType.APPROVED).build()
    StampGridHeader(Modifier.fillMaxWidth(), item)
}
