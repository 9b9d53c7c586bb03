/*
 * Turns drags on an overlay into a rectangular selection, in one of two modes chosen by
 * showConfirmState. When no selection is awaiting confirmation, a freehand drag records a trail of
 * points. The bounding box of that trail is clamped to the overlay and becomes the selection, and
 * the handler then switches to confirm mode. In confirm mode, a drag that starts on a handle of
 * that rectangle reshapes it through applyHandleDelta. The active handle, the starting rectangle
 * and the starting position are kept in shared states between drag events. No gestures are handled
 * while the busy flag is set.
 */
package com.ai.assistance.operit.ui.floating.ui.screenocr.screen

import android.content.Context
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.consumeAllChanges
import androidx.compose.ui.unit.IntSize
import com.ai.assistance.operit.R

/**
 * All changing values live in caller-owned MutableState objects, so the owning composable sees
 * every update and the handler itself keeps only configuration.
 */
class SelectionPointerHandler(
    private val isBusyState: MutableState<Boolean>,
    private val showConfirmState: MutableState<Boolean>,
    private val points: SnapshotStateList<Offset>,
    private val selectionRectState: MutableState<Rect?>,
    private val context: Context,
    private val minSizePx: Float,
    private val overlaySizeState: MutableState<IntSize>,
    private val handleRadiusPx: Float,
    private val activeHandleState: MutableState<SelectionDragHandle>,
    private val handleStartRectState: MutableState<Rect?>,
    private val handleStartPosState: MutableState<Offset>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // The busy flag is checked only when this block starts, so setting it later does not stop
        // a detector that is already running.
        if (isBusyState.value) return

        if (!showConfirmState.value) {
            detectDragGestures(
                onDragStart = { offset ->
                    points.clear()
                    points.add(offset)
                    selectionRectState.value = null
                    showConfirmState.value = false
                },
                onDrag = { change, _ ->
                    // Only record a new point once the pointer moved far enough from the last one
                    val p = change.position
                    val last = points.lastOrNull()
                    if (last == null || (p - last).getDistance() >= 2.5f) {
                        // A move of 2 px from the last recorded point is dropped. This keeps slow
                        // drags from filling the list with near-duplicate points.
                        points.add(p)
                    }
                },
                onDragEnd = {
                    if (points.size < 3) {
                        // Fewer than three recorded points means the drag barely moved. The trail
                        // and the selection are cleared, so no stale rectangle is left behind.
                        showToast(context, context.getString(R.string.screen_ocr_selection_too_small))
                        points.clear()
                        selectionRectState.value = null
                        showConfirmState.value = false
                        return@detectDragGestures
                    }

                    val minX = points.minOf { it.x }
                    val minY = points.minOf { it.y }
                    val maxX = points.maxOf { it.x }
                    val maxY = points.maxOf { it.y }
                    val rect = Rect(minX, minY, maxX, maxY)

                    val tooSmall = (maxX - minX) < 10f ||
                        (maxY - minY) < 10f
                    if (tooSmall) {
                        // A bounding box under 10 px on either side, such as 40x6, is rejected the
                        // same way before it ever reaches clampSelectionRect.
                        showToast(context, context.getString(R.string.screen_ocr_selection_too_small))
                        points.clear()
                        selectionRectState.value = null
                        showConfirmState.value = false
                        return@detectDragGestures
                    }

                    val clamped = clampSelectionRect(
                        rect,
                        overlaySizeState.value,
                        minSizePx,
                    )
                    selectionRectState.value = clamped
                    showConfirmState.value = true
                },
                onDragCancel = {
                    points.clear()
                    selectionRectState.value = null
                    showConfirmState.value = false
                },
            )
            // Returning here ensures that only the freehand detector is installed while there is
            // no selection to confirm.
            return
        }

        // Each drag move takes the total offset from the drag start and applies it to the
        // rectangle saved at the start, instead of adding up per-event deltas. The result is
        // clamped to the overlay size and minSizePx, and the change is consumed.
        detectDragGestures(
            onDragStart = { offset ->
                val rect = selectionRectState.value ?: return@detectDragGestures
                val hit = hitTestHandle(offset, rect, handleRadiusPx)
                activeHandleState.value = hit
                if (hit == SelectionDragHandle.NONE) {
                    // A drag that misses every handle clears the start rectangle, so onDrag
                    // returns early and the selection stays as it is.
                    handleStartRectState.value = null
                    return@detectDragGestures
                }
                handleStartRectState.value = rect
                handleStartPosState.value = offset
            },
            onDrag = { change, _ ->
                val handle = activeHandleState.value
                val startRect = handleStartRectState.value ?: return@detectDragGestures
                if (handle == SelectionDragHandle.NONE) return@detectDragGestures

                val total = change.position - handleStartPosState.value
                val updated = applyHandleDelta(startRect, total, handle)
                val clamped = clampSelectionRect(
                    updated,
                    overlaySizeState.value,
                    minSizePx,
                )
                selectionRectState.value = clamped
                change.consumeAllChanges()
            },
            onDragEnd = {
                activeHandleState.value = SelectionDragHandle.NONE
                handleStartRectState.value = null
            },
            onDragCancel = {
                activeHandleState.value = SelectionDragHandle.NONE
                handleStartRectState.value = null
            },
        )
    }
}
