/*
 * Shows a frame rate as a small white label on a translucent dark box. A coroutine waits on each
 * frame of the frame clock and counts frames. When a second has passed since its window began, it
 * stores the count in state, which redraws the label.
 */
package com.ai.assistance.operit.ui.common.displays

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Frames drawn in the last second. */
@Composable
fun FpsCounter(modifier: Modifier = Modifier) {
    var fps by remember { mutableIntStateOf(0) }
    LaunchedEffect(Unit) {
        var frames = 0
        // The start frame only opens the window and is not counted, so the label shows 0 until the
        // first window closes.
        var windowStart = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            frames++
            if (now - windowStart >= 1_000_000_000L) {
                fps = frames
                frames = 0
                windowStart = now
            }
        }
    }
    Text(
        text = "FPS: $fps",
        color = Color.White,
        style = MaterialTheme.typography.labelSmall,
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp)
    )
}
