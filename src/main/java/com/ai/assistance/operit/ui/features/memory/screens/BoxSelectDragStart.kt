/*
 * Begins a box selection by storing the touch point as the shared drag start, which the move and
 * end handlers then read.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.ai.assistance.operit.util.AppLogger
import kotlin.jvm.internal.Ref

class BoxSelectDragStart(
    private val dragStart: Ref.ObjectRef<Offset?>,
    private val selectionRect: MutableState<Rect?>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        AppLogger.d("GraphVisualizer", "BoxSelect: onDragStart")
        dragStart.element = offset
        // A zero-size rectangle exists from the first touch, so a drag that ends without moving
        // still runs the selection check.
        selectionRect.value = createNormalizedRect(offset, offset)
    }
}
