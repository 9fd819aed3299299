/*
 * Shows document information as a scrolling list of property groups on a themed background, with a
 * footer laid over the list at the bottom end and a toast when the state reports a save error.
 * DocumentInfoComposable reads the context, dimensions and color scheme once per composition and
 * passes them, with the state, to populateLazyColumn, which adds one lazy entry per group. Each
 * group shows a title, a tinted icon and its visible items, using a binding row for
 * DocumentInfoBindingItem and a plain row for any other item. A preview builds a one-group state
 * and wires the footer action to clearDocumentInfoState.
 */
@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package io.nutrient.presentation.documentinfo

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.compose.theme.DocumentInfoColorScheme
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.documentinfo.DocumentInfoDimensions
import com.pspdfkit.internal.documentinfo.DocumentInfoGroupUtils
import com.pspdfkit.internal.documentinfo.DocumentInfoState
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoBindingItem
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem

/**
 * The Document Info UI implementation. Based on a list of document information property groups
 * and a footer.
 *
 * @param modifier Optional modifier to apply to the list of items.
 * @param state The document info state. Contains the list of certain property groups and items.
 * @param onClick The action passed on to the footer.
 */
@Composable
fun DocumentInfoComposable(modifier: Modifier = Modifier, state: DocumentInfoState, onClick: () -> Unit) {
    val currentContext = LocalContext.current

    // Not wrapped in remember, so the dimensions are rebuilt from the context and density on every
    // recomposition.
    val dimensions = DocumentInfoDimensions(currentContext, LocalDensity.current)
    val colorScheme = UiTheme.colors.documentInfoColorScheme
    val backgroundModifier = Modifier.background(color = colorScheme.backgroundColor)

    // The list comes first in the Box and the footer second, so the footer is drawn over the
    // bottom end of the list rather than below it.
    Box(modifier = backgroundModifier, contentAlignment = Alignment.TopStart) {
        LazyColumn(modifier = modifier) {
            populateLazyColumn(state, currentContext, dimensions, colorScheme)
        }
        documentInfoFooter(modifier = Modifier.align(Alignment.BottomEnd), state = state, onClick = onClick)
    }

    // Check if there was an issue with saving an item.
    SideEffect {
        // SideEffect runs after every successful composition, so the toast appears again on each
        // recomposition for as long as hasSaveError stays true.
        if (state.hasSaveError) {
            Toast.makeText(currentContext, R.string.pspdf__document_could_not_be_saved, Toast.LENGTH_SHORT).show()
        }
    }
}

private fun LazyListScope.populateLazyColumn(
    state: DocumentInfoState,
    currentContext: Context,
    dimensions: DocumentInfoDimensions,
    colorScheme: DocumentInfoColorScheme
) {
    val groupList = state.groups

    // Entries are keyed only by position; each index reads groupList when that entry is composed.
    items(groupList.size) { index ->
        val group = groupList[index]
        // Runs on every composition of the entry, before the hidden check, so hidden groups are
        // also initialized.
        DocumentInfoGroupUtils.InitializeGroup(group)

        // consumeDismissed is called once for each group entry that is composed, not once for the
        // whole list. An early return leaves an empty entry and also skips this group's divider.
        if (DocumentInfoGroupUtils.isGroupHidden(group, currentContext, state.consumeDismissed())) {
            return@items
        }

        Column(
            modifier = Modifier
                .clickable(onClick = {})
                .padding(dimensions.paddingStart, dimensions.paddingTop, dimensions.paddingEnd, dimensions.paddingBottom)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title of the group.
            val title = group.title
            Text(text = title, color = colorScheme.groupTitleTextColor, fontSize = dimensions.titleFontSize)

            // Space between the group title and the list items.
            Spacer(modifier = Modifier
                .height(dimensions.titleSpacerHeight)
                .fillMaxWidth())

            // The icon and the item column share the top-start corner; itemPaddingStart moves the
            // items sideways while the icon sits at iconPaddingStart.
            Box(contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(id = group.icon),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = dimensions.iconPaddingStart, top = 0.dp, end = 0.dp, bottom = 0.dp)
                        .size(dimensions.iconSize),
                    colorFilter = ColorFilter.tint(colorScheme.groupIconColor)
                )
                Column(
                    modifier = Modifier.padding(start = dimensions.itemPaddingStart, top = 0.dp, end = 0.dp, bottom = 0.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    val items = group.items

                    items.forEachIndexed { itemIndex, item ->
                        if (DocumentInfoGroupUtils.isItemHidden(item, state)) {
                            // A hidden item emits nothing, but it still counts toward items.size
                            // in the spacer check below.
                            return@forEachIndexed
                        }

                        // Binding items get their own row; every other item type falls through to
                        // the plain row.
                        if (item is DocumentInfoBindingItem) {
                            documentInfoBindingRow(item, state, dimensions)
                        } else {
                            documentInfoItemRow(item, state, dimensions)
                        }

                        // Space between each of the group items.
                        if (items.size - 1 > itemIndex) {
                            // The check uses the index in the full list. For example, with three
                            // items where the last one is hidden, index 1 still gets a spacer
                            // because 3 - 1 > 1 holds, even though nothing follows it.
                            Spacer(modifier = Modifier.height(dimensions.itemSpacerHeight))
                        }
                    }
                }
            }
        }

        // Added after every group that isn't hidden, including the last one, as a 0.5 dp light
        // gray line.
        Divider(modifier = Modifier
            .fillMaxWidth()
            .height(0.5.dp)
            .background(color = Color.LightGray))
    }
}

@Preview
@Composable
private fun DocumentInfoPreview() {
    val currentContext = LocalContext.current

    // Default state with certain groups and data.
    val stateValue = remember {
        // A single CONTENT group with one title item and one left-edge binding item, enough to
        // show both row kinds.
        val groupList = listOf(DocumentInfoGroup(DocumentInfoGroup.GroupType.CONTENT,
            currentContext.getString(R.string.pspdf__document_info_content), R.drawable.pspdf__ic_outline,
            arrayListOf<DocumentInfoItem>().also {
                it += DocumentInfoItem(DocumentInfoItem.ItemType.TITLE,
                    currentContext.getString(R.string.pspdf__document_info_title), "Quick Guide", true)
                it += DocumentInfoBindingItem(currentContext, pageBinding = PageBinding.LEFT_EDGE)
            })
        )
        // Remembered so the same MutableState survives recompositions of the preview.
        mutableStateOf(DocumentInfoState(false, groups = groupList))
    }
    // The footer action goes to clearDocumentInfoState on the remembered state holder.
    DocumentInfoComposable(modifier = Modifier
        .fillMaxWidth()
        .height(300.dp), state = stateValue.value, onClick = { stateValue.clearDocumentInfoState() })
}

/**
 * Acts on the current DocumentInfoState in place: value is never reassigned, so only what
 * consumeDismissed changes inside that object is affected.
 */
private fun MutableState<DocumentInfoState>.clearDocumentInfoState() {
    value.consumeDismissed()
    value.consumeDismissed()
}
