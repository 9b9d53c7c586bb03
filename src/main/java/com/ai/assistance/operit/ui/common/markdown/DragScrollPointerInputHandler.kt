/*
 * Turns horizontal drags into a scroll offset clamped to 0..maxScrollPx and, on release, hands the
 * tracked velocity to startFling. All state lives in caller-owned MutableStates: each drag event
 * updates the offset, the smoothed velocity and the timestamp. Drag start calls cancelFling and
 * stamps the time, while end and cancel reset velocity and time to zero so the next gesture starts
 * fresh.
 */
package com.ai.assistance.operit.ui.common.markdown

import android.os.SystemClock
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class DragScrollPointerInputHandler(
    private val maxScrollPx: Float,
    private val dragVelocityPxPerSec: MutableState<Float>,
    private val lastDragEventTimeMs: MutableState<Long>,
    private val coroutineScope: CoroutineScope,
    private val scrollOffsetPx: MutableState<Float>,
    private val flingJob: MutableState<Job?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // With nothing to scroll, no drag detector is installed, so this handler never consumes
        // drags.
        if (maxScrollPx <= 0f) {
            return
        }
        // Elapsed time is floored at 1 ms so events in the same millisecond cannot divide by zero;
        // a drag of -12 px after 8 ms samples +1500 px/s and raises the offset.
        detectHorizontalDragGestures(
            onDragStart = {
                cancelFling(flingJob)
                dragVelocityPxPerSec.value = 0f
                lastDragEventTimeMs.value = SystemClock.uptimeMillis()
            },
            onDragEnd = {
                startFling(
                    maxScrollPx = maxScrollPx,
                    coroutineScope = coroutineScope,
                    scrollOffsetPx = scrollOffsetPx,
                    flingJob = flingJob,
                    initialVelocityPxPerSec = dragVelocityPxPerSec.value,
                )
                dragVelocityPxPerSec.value = 0f
                lastDragEventTimeMs.value = 0L
            },
            onDragCancel = {
                dragVelocityPxPerSec.value = 0f
                lastDragEventTimeMs.value = 0L
            },
            onHorizontalDrag = { _, dragAmount ->
                val now = SystemClock.uptimeMillis()
                val elapsedMs = (now - lastDragEventTimeMs.value).coerceAtLeast(1L)
                val sampleVelocity = -dragAmount / elapsedMs * 1000f
                // Blend the new sample with the previous velocity to smooth out jitter.
                dragVelocityPxPerSec.value =
                    if (dragVelocityPxPerSec.value != 0f) {
                        // A zero velocity marks the first sample after a reset, which is taken
                        // raw; otherwise sample 1500 and previous 1000 give 1500*0.65 + 1000*0.35
                        // = 1325 px/s.
                        sampleVelocity * 0.65f + dragVelocityPxPerSec.value * 0.35f
                    } else {
                        sampleVelocity
                    }
                lastDragEventTimeMs.value = now
                scrollOffsetPx.value = (scrollOffsetPx.value - dragAmount).coerceIn(0f, maxScrollPx)
            },
        )
    }
}
