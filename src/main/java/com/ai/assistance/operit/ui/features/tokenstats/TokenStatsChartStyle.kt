/*
 * Bundles the seven colors a token stats chart uses for its container, content, accent, grid,
 * labels and tooltip.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.ui.graphics.Color

data class TokenStatsChartStyle(
        val containerColor: Color,
        val contentColor: Color,
        val accentColor: Color,
        val gridColor: Color,
        val labelColor: Color,
        val tooltipContainerColor: Color,
        val tooltipContentColor: Color
)
