/*
 * Draws a 20 dp arrow whose icon and accessibility text both follow a shared expanded flag.
 * Because it reads that MutableState, it recomposes whenever the flag flips.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ThinkingCompactExpandIcon(
    private val expanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (expanded.value) {
                Icons.Default.ExpandLess
            } else {
                Icons.Default.ExpandMore
            },
            contentDescription = if (expanded.value) {
                "收起"
            } else {
                "展开"
            },
            modifier = Modifier.size(20.dp)
        )
    }

}
