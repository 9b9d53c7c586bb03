/*
 * Turns drag gestures into a FAB offset stored in shared mutable state, clamping each new value so
 * the button stays inside a box derived from the given width, height and a padding.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/** Drag detection for the main FAB, clamping position within [maxWidthPx] x [maxHeightPx]. */
private suspend fun PointerInputScope.detectFabDrag(
        density: Density,
        maxWidthPx: Float,
        maxHeightPx: Float,
        fabPosition: MutableState<FabPosition?>
) {
    // Each drag event adds its delta to the last stored offset, starting from (0, 0) when the
    // state is still null, and consumes the change. With a density of 2, padding is 32 px, so a
    // maxWidthPx of 1080 gives minX = -(1080 - 64 - 100) = -916. X then stays in [-916, 0], and Y
    // is bounded the same way.
    detectDragGestures(
            onDrag = { change, dragAmount ->
                change.consume()

                // Calculate new position
                val currentPosition = fabPosition.value ?: FabPosition(0f, 0f)
                val newX = currentPosition.x + dragAmount.x
                val newY = currentPosition.y + dragAmount.y

                // Calculate sizes in pixels
                val padding = with(density) { 16.dp.toPx() }

                // Calculate bounds
                val minX = -(maxWidthPx - padding * 2 - 100f)
                val maxX = 0f
                val minY = -(maxHeightPx - padding * 2 - 100f)
                val maxY = 0f

                // Constrain position
                val constrainedX = newX.coerceIn(minX, maxX)
                val constrainedY = newY.coerceIn(minY, maxY)

                fabPosition.value = FabPosition(constrainedX, constrainedY)
            }
    )
}
