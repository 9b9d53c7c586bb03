/*
 * Redraws the selection rectangle during a drag. The rectangle spans from the stored start point
 * to the pointer's current absolute position, and the incremental drag offset is not used.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

class BoxSelectDragMove(
    private val dragStart: Ref.ObjectRef<Offset?>,
    private val selectionRect: MutableState<Rect?>
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragOffset: Offset) {
        val start = dragStart.element
        // When no start is stored, the rectangle is left unchanged.
        if (start != null) {
            selectionRect.value = createNormalizedRect(start, change.position)
        }
    }
}
