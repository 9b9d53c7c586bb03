/*
 * Draws a 4 dp rounded progress bar: a faint full-width track with a filled bar inside. The bar's
 * width comes from the progress fraction, or is a static 30% segment with no animation when the
 * value lies outside 0 to 1.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun SimpleLinearProgressIndicator(
    progress: Float = -1f, // -1이면 indeterminate 모드
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    trackColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
) {
    // The inner bars reuse this 2 dp corner radius, so the filled part matches the track's rounded
    // ends.
    Box(
        modifier = modifier
            .height(4.dp)
            .fillMaxWidth()
            .background(trackColor, RoundedCornerShape(2.dp))
    ) {
        // Both ends are inclusive: 0 draws an empty bar and 1 draws a full one. The default -1,
        // NaN or any value above 1 falls through to the indeterminate branch.
        if (progress >= 0f && progress <= 1f) {
            // 결정적 진행 상태 (0-1 사이의 진행 상태)
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress)
                    .fillMaxHeight()
                    .background(color, RoundedCornerShape(2.dp))
            )
        } else {
            // 무한 진행 상태 (로딩 중...)
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.3f)
                    .fillMaxHeight()
                    .background(color, RoundedCornerShape(2.dp))
            )
        }
    }
}
