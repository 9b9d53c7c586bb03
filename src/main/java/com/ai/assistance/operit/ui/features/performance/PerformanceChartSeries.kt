/*
 * Describes one chart line: its legend label, its color, and a function that reads its numeric
 * value from each snapshot.
 */
package com.ai.assistance.operit.ui.features.performance

import androidx.compose.ui.graphics.Color

import com.ai.assistance.operit.core.performance.PerformanceSnapshot

data class PerformanceChartSeries(
    val label: String,
    val color: Color,
    val value: (PerformanceSnapshot) -> Double,
)
