/*
 * Holds one node's measured text layout, padding, box size and corner radius as one private value.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.text.TextLayoutResult

private data class NodeLayoutMetrics(
    val textLayoutResult: TextLayoutResult,
    val paddingX: Float,
    val paddingY: Float,
    val boxWidth: Float,
    val boxHeight: Float,
    val cornerRadius: CornerRadius
)
