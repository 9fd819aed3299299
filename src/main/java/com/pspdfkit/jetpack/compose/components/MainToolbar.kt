/*
 * Renders a Compose top app bar for a document state, splitting the configuration's default menu
 * item ids into inline action icons and an overflow drop-down. MainToolbar collects the
 * configuration flow, derives the action list from it, and asks the document state to refresh the
 * configuration once the fragment reports a loaded document. Clicks on icons or drop-down items go
 * to the fragment implementation by menu item id. The expanded flag is state shared between the
 * overflow button, which toggles it, and DropDownBox, which clears it on dismiss or selection.
 * getActionMenu and getHiddenMenu filter the same id list with opposite tests, so each default id
 * lands in exactly one of the two.
 */
package com.pspdfkit.jetpack.compose.components

import android.view.MenuItem
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiColorScheme
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.compose.theme.getUiColors
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.ui.menu.PdfActivityMenu
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import kotlinx.coroutines.launch

/**
 * Toolbar showing the document title, a navigation icon and the menu actions of [documentState].
 * Menu items that are not shown as actions are listed in an overflow drop-down menu.
 */
@ExperimentalPSPDFKitApi
@Composable
fun MainToolbar(
    modifier: Modifier = Modifier,
    documentState: DocumentState,
    colorScheme: UiColorScheme = getUiColors(),
    title: (@Composable (String) -> Unit)? = null,
    navigationIcon: @Composable (tintColor: Color) -> Unit = {},
    actions: @Composable RowScope.(tintColor: Color) -> Unit = { },
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    var expanded by remember { mutableStateOf(false) }
    // Each new configuration emitted by the state flow recomposes the toolbar, which in turn
    // refreshes the action icons and the drop-down contents.
    val configuration by documentState.configurationState.collectAsState()
    // Remembered per title value, so a null title shows as an empty string and a changed title
    // yields a fresh value.
    val titleName by remember(documentState.title) { mutableStateOf(documentState.title ?: "") }
    // Keyed on Unit, so the callback is registered once while the toolbar stays in composition.
    // The refresh is launched in the remembered scope, which is cancelled when the toolbar leaves
    // composition.
    LaunchedEffect(key1 = Unit) {
        (documentState.fragment as ComposePdfFragment).setOnDocumentLoadedCallback {
            coroutineScope.launch {
                documentState.updateConfiguration()
            }
        }
    }
    // Recomputed only when the configuration instance changes, not on every recomposition.
    val actionIcons by remember(configuration) { mutableStateOf(getActionMenu(configuration)) }

    // Both the drop-down host and the app bar sit inside this theme, so every UiTheme.colors
    // lookup below resolves against colorScheme.
    com.pspdfkit.compose.theme.UiTheme(colorScheme) {
        // Filling the width and aligning to the top end anchors the drop-down at the upper right,
        // where the overflow button sits in the app bar.
        Box(
            modifier = modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopEnd,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize(Alignment.TopEnd),
            ) {
                // The click handler closes the menu before dispatching the id, so the popup is
                // already collapsing when the fragment handles the item.
                DropDownBox(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    configuration = configuration,
                    onClick = {
                        expanded = false
                        documentState.fragment.implementation.onOptionsItemSelectedById(it)
                    },
                )
            }
        }

        TopAppBar(
            title = {
                if (title != null) {
                    title(titleName)
                } else {
                    // Without a custom title slot, the document title is shown only when this
                    // resource flag is true; otherwise the title area stays empty.
                    if (context.resources.getBoolean(R.bool.pspdf__display_document_title_in_actionbar)) {
                        Text(
                            text = titleName,
                            color = UiTheme.colors.mainToolbar.textColor,
                        )
                    }
                }
            },
            navigationIcon = { navigationIcon(Color(configuration.menuItemIconTint)) },
            actions = {
                actionIcons.forEach {
                    // Disabled items are still drawn, dimmed through their alpha, but their clicks
                    // are ignored.
                    IconButton(
                        onClick = {
                            if (configuration.isMenuItemEnabled(it)) {
                                documentState.fragment.implementation.onOptionsItemSelectedById(it)
                            }
                        },
                    ) {
                        // The tint's own alpha is replaced by the configured one; for example, an
                        // alpha of 0.5 draws the tint color at half opacity.
                        Icon(
                            painter = painterResource(id = configuration.getMenuItemIconId(it)),
                            contentDescription = configuration.getMenuItemTitle(it),
                            tint = Color(configuration.getMenuItemIconTint(it))
                                .copy(alpha = configuration.getMenuItemIconAlpha(it)),
                        )
                    }
                }
                actions(Color(configuration.menuItemIconTint))
                IconButton(
                    onClick = { expanded = !expanded },
                ) {
                    // The overflow button is drawn even when every item is shown inline, in which
                    // case it opens an empty menu.
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = null,
                        tint = Color(configuration.menuItemIconTint),
                    )
                }
            },
            backgroundColor = UiTheme.colors.mainToolbar.backgroundColor,
        )
    }
}

@Composable
private fun DropDownBox(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    configuration: PdfActivityMenuConfiguration,
    onClick: (Int) -> Unit,
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = Modifier.background(UiTheme.colors.mainToolbar.popup.backgroundColor),
    ) {
        // Only the items that are not always shown inline appear here, in the order of the default
        // id list.
        getHiddenMenu(configuration).forEachIndexed { _, item ->
            DropdownMenuItem(
                onClick = { if (configuration.isMenuItemEnabled(item)) onClick(item) },
            ) {
                Image(
                    painter = painterResource(id = configuration.getMenuItemIconId(item)),
                    contentDescription = configuration.getMenuItemTitle(item),
                    alpha = configuration.getMenuItemIconAlpha(item),
                    colorFilter = ColorFilter.tint(color = Color(configuration.getMenuItemIconTint(item))),
                )
                // Keeps the icon and its title 8 dp apart within each row.
                Spacer(Modifier.width(8.dp))
                // An item without a title still gets a row, with an empty label.
                Text(
                    text = configuration.getMenuItemTitle(item) ?: "",
                    color = UiTheme.colors.mainToolbar.textColor,
                )
            }
        }
    }
}

/**
 * Only ids marked SHOW_AS_ACTION_ALWAYS become inline icons. Any other flag, such as if-room,
 * sends the item to the overflow menu.
 */
private fun getActionMenu(configuration: PdfActivityMenu.Configuration): List<Int> {
    return configuration.defaultMenuItemIds.filter { configuration.getShowAsAction(it) == MenuItem.SHOW_AS_ACTION_ALWAYS }
}

/**
 * This is the complement of getActionMenu, so an id with any flag other than always-show ends up
 * in the drop-down.
 */
private fun getHiddenMenu(configuration: PdfActivityMenu.Configuration): List<Int> {
    return configuration.defaultMenuItemIds.filter { configuration.getShowAsAction(it) != MenuItem.SHOW_AS_ACTION_ALWAYS }
}

private const val LOG_TAG = "PSPDF.MainToolbar"
