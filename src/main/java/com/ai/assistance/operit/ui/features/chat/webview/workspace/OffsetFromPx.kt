/*
 * Rounds a fixed pair of float pixel offsets into an IntOffset for offset lambdas.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

import kotlin.math.roundToInt

/** Convert raw pixel offsets to rounded [IntOffset]. */
private class OffsetFromPx(private val actualX: Float, private val actualY: Float) :
    (Density) -> IntOffset {
    /**
     * Returns the same result for any density, for example 12.6 → 13.
     */
    override fun invoke(density: Density): IntOffset =
        IntOffset(actualX.roundToInt(), actualY.roundToInt())
}
