/*
 * Builds a Compose stamp picker screen with a top bar holding a title and back control, an
 * optional header for one custom stamp, and a two-column grid of the other stamps. On each
 * composition the input list is split by isCustomStamp. The first custom item goes to the header,
 * and the non-custom items go to the grid. Taps on the header or grid are passed on to
 * onItemClick, and the back control calls onBackClick. Colors and paddings come from helpers built
 * from the current context and density.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem

@Composable
internal fun StampGridComposable(
    title: String,
    stampPickerItems: List<StampPickerItem>,
    onItemClick: (StampPickerItem) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier,
) {

    // Custom stamps go to the header, all others to the grid.
    val (stampDateItems, standardStamps) = stampPickerItems.partition { it.isCustomStamp }

    // Only the first custom item is used, so with three custom items two of them appear nowhere.
    // An empty custom list gives null and no header.
    val customStamp = stampDateItems.firstOrNull()
    val context = LocalContext.current
    // Both helpers are created again on every recomposition from the current context, and
    // pickerValues also uses the screen density.
    val styleHelper = StampPickerStyleHelper(context)
    val pickerValues = StampPickerValues(context, LocalDensity.current)

    // innerPadding is applied to the outer column so the content starts below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    HeaderTextTitle(title = title)
                },
                navigationIcon = {
                    NavigationIcon(onBackClick = onBackClick)
                },
                backgroundColor = Color(styleHelper.primaryColor),
            )
        }
    ) { innerPadding ->
        Column(modifier = modifier.padding(innerPadding), verticalArrangement = Arrangement.Top) {
            if (customStamp != null) {
                StampGridHeader(
                    modifier = Modifier.clickable {
                        // The tap goes through stampGridItemClick with the caller's callback and
                        // the header item, not straight to onItemClick.
                        stampGridItemClick(
                            onItemClick,
                            customStamp
                        )
                    },
                    item = customStamp
                )
            }

            Column(
                modifier = Modifier.background(Color(styleHelper.gridBackground)),
                verticalArrangement = Arrangement.Top
            ) {
                // The section label uses horizontalPadding for its top inset as well as its start
                // and end.
                Text(
                    text = stringResource(id = R.string.pspdf__stamp_standard_section),
                    modifier = Modifier.padding(
                        start = pickerValues.horizontalPadding,
                        top = pickerValues.horizontalPadding,
                        end = pickerValues.horizontalPadding
                    )
                )

                // The grid holds only the non-custom items in two fixed columns, with
                // verticalPadding on every side of the content.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = PaddingValues(pickerValues.verticalPadding),
                    content = stampGridItems(standardStamps, pickerValues, onItemClick)
                )
            }

        }
    }
}

@Preview
@Composable
fun StampGridComposablePreview() {
    // Renders a single item built from the APPROVED predefined type with callbacks that do
    // nothing.
    StampGridComposable(
        title = "Stamps",
        stampPickerItems = listOf(
            StampPickerItem.fromPredefinedType(
                LocalContext.current,
                PredefinedStampType.APPROVED
            ).build()
        ),
        onItemClick = {},
        onBackClick = {},
        modifier = Modifier.fillMaxSize()
    )
}
