/*
 * Lays out a document's pages, with the caller drawing each page from its index. ContinuousLayout
 * puts every page in one lazy row or column and passes them all a single ZoomState, sized from the
 * measured container. PerPageLayout shows one page at a time in a pager that opens at the
 * configured selected index. Both take their orientation from the configuration's scroll direction
 * and leave 5 dp between pages.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import com.pspdfkit.configuration.compose.SdkConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.internal.ui.composables.rememberZoomState
import com.pspdfkit.internal.ui.composables.zoomable

/**
 * Continuous amount of page items that can be scrolled.
 */
@Composable
fun ContinuousLayout(
    modifier: Modifier,
    config: SdkConfiguration,
    pageCount: Int,
    content: @Composable (pageIndex: Int, zoomState: ZoomState) -> Unit
) {
    val arrangement = Arrangement.spacedBy(5.dp)
    // Starts at Size.Zero until the first layout pass, then onSizeChanged stores the measured
    // pixel size, which recomposes and hands the new container size to rememberZoomState.
    var size by remember { mutableStateOf(Size.Zero) }
    val zoomState = rememberZoomState(itemsContainerSize = size)

    val verticalScrollState = rememberScrollState()
    // Set on the outer Box, so size tracking, the scroll handling and the zoom gestures cover the
    // whole list in either direction.
    val lazyModifier = modifier
        .onSizeChanged { size = it.run { Size(width.toFloat(), height.toFloat()) } }
        .scrollable(state = verticalScrollState, orientation = Orientation.Vertical)
        .zoomable(zoomState)

    Box(modifier = lazyModifier) {
        // Any scroll direction other than HORIZONTAL takes the column branch.
        if (config.scrollDirection == PageScrollDirection.HORIZONTAL) {
            LazyRow(modifier = Modifier.fillMaxSize(), horizontalArrangement = arrangement) {
                // Every item gets the same zoomState, so one zoom level applies to all pages.
                items(count = pageCount) { index ->
                    content(index, zoomState)
                }
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = arrangement) {
                items(count = pageCount) { index ->
                    content(index, zoomState)
                }
            }
        }
    }
}

/**
 * Page per page amount of page items that can be scrolled.
 */
@Composable
fun PerPageLayout(
    modifier: Modifier,
    config: SdkConfiguration,
    pageCount: Int,
    content: @Composable (Int) -> Unit
) {
    val selectedIndex = config.selectedIndex
    // The selected index only picks the page the pager opens on.
    val pagerState = rememberPagerState(
        initialPage = selectedIndex,
        initialPageOffsetFraction = 0f,
        pageCount = { pageCount }
    )

    // Same rule as ContinuousLayout: anything but HORIZONTAL uses the vertical pager.
    if (config.scrollDirection == PageScrollDirection.HORIZONTAL) {
        HorizontalPager(
            state = pagerState,
            modifier = modifier,
            pageSpacing = 5.dp
        ) { page -> content(page) }
    } else {
        VerticalPager(
            state = pagerState,
            modifier = modifier,
            pageSpacing = 5.dp
        ) { page -> content(page) }
    }
}
