/*
 * Lists two ways to draw a series: as bars or as a line.
 */
package com.ai.assistance.operit.ui.features.tokenstats

internal enum class TokenActivitySeriesStyle {
    BAR,
    LINE
}
