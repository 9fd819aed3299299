/*
 * Draws the given text as a small label pinned to the bottom center of the enclosing box, on a
 * rounded tinted backing.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun BoxScope.IndexView(index: String, paddingValues: PaddingValues) {
    // The caller's padding comes before the background, so it spaces the pill from the box edges.
    // The fixed padding after the background sits inside the pill around the text.
    Text(
        text = index,
        modifier = Modifier
            .padding(paddingValues)
            .background(
                Color(0x80000000),
                RoundedCornerShape(10.dp),
            )
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .align(Alignment.BottomCenter),
        color = Color.White,
        fontSize = 12.sp,
    )
}
