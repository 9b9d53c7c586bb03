/*
 * Wires the four box-selection handlers into one drag detector so they share state. Start records
 * the anchor, move redraws the rectangle from it, end selects the nodes inside it, and cancel
 * discards it. The rectangle is Compose state owned by the caller, so whatever draws it sees each
 * change.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

/**
 * Detect box selection gesture
 */
suspend fun PointerInputScope.detectBoxSelect(
    selectionRect: MutableState<Rect?>,
    onNodesSelected: (Set<String>) -> Unit,
    nodePositions: MutableState<Map<String, Offset>>,
    scaleState: MutableState<Float>,
    offsetState: MutableState<Offset>
) {
    // A new holder is created on each call and is shared only by this detector's handlers. It is a
    // plain reference rather than Compose state because nothing draws from it.
    val dragStart = Ref.ObjectRef<Offset?>()

    // Suspends for as long as the pointer input block is active, handling one drag after another.
    detectDragGestures(
        onDragStart = BoxSelectDragStart(
            dragStart = dragStart,
            selectionRect = selectionRect
        ),
        onDragEnd = BoxSelectDragEnd(
            dragStart = dragStart,
            selectionRect = selectionRect,
            onNodesSelected = onNodesSelected,
            nodePositions = nodePositions,
            scaleState = scaleState,
            offsetState = offsetState
        ),
        onDragCancel = BoxSelectDragCancel(
            dragStart = dragStart,
            selectionRect = selectionRect
        ),
        onDrag = BoxSelectDragMove(
            dragStart = dragStart,
            selectionRect = selectionRect
        )
    )
}
