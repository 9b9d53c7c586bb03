/*
 * Bundles four colors for a node: text, fill, underlay, default border.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.ui.graphics.Color

private data class NodePalette(
    val textColor: Color,
    val fillColor: Color,
    val underlayColor: Color,
    val defaultBorderColor: Color
)
