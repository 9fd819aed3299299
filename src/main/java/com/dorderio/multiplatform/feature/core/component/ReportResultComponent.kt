/*
 * Shows a flag icon that opens a dropdown with a single report action, while the view model holds
 * whether the menu is open. The caller passes the current expanded flag, and each icon click
 * writes its negation back through setDropDownExpanded. Dismissing the menu sets it to false, and
 * choosing the item calls onReportButtonClick.
 */
package com.dorderio.multiplatform.feature.core.component

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.dorderio.multiplatform.feature.core.defaultClickable
import com.dorderio.multiplatform.feature.imageAi.vm.ImageAiGenerationViewModel
import dorderio.multiplatform.generated.resources.Res
import dorderio.multiplatform.generated.resources.icon_flag_triangular
import dorderio.multiplatform.generated.resources.report_result
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

@Composable
fun ReportResultComponent(viewModel: ImageAiGenerationViewModel, dropDownExpanded: Boolean) {
    // Modifier order matters here: the 12dp vertical padding sits outside the 32dp circle that
    // takes the click, and the final 4dp padding insets the drawn icon inside it.
    Icon(
        painter = painterResource(Res.drawable.icon_flag_triangular),
        contentDescription = null,
        modifier = Modifier
            .padding(vertical = 12.dp)
            .size(32.dp)
            .clip(CircleShape)
            .defaultClickable { viewModel.setDropDownExpanded(!dropDownExpanded) }
            .padding(4.dp),
        tint = MaterialTheme.colorScheme.onSurface
    )
    // This component keeps no local state, so the menu opens only after the caller recomposes with
    // the updated flag.
    DropdownMenu(
        expanded = dropDownExpanded,
        onDismissRequest = { viewModel.setDropDownExpanded(false) }
    ) {
        DropdownMenuItem(
            onClick = viewModel::onReportButtonClick,
            text = { Text(text = stringResource(Res.string.report_result)) }
        )
    }
}
