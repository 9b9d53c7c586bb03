/*
 * Resets box-selection state when a drag is cancelled. It clears the drawn selection rectangle and
 * the shared drag start, and it reports no nodes as selected.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.ai.assistance.operit.util.AppLogger
import kotlin.jvm.internal.Ref

class BoxSelectDragCancel(
    private val dragStart: Ref.ObjectRef<Offset?>,
    private val selectionRect: MutableState<Rect?>
) : () -> Unit {
    override fun invoke() {
        AppLogger.d("GraphVisualizer", "BoxSelect: onDragCancel")
        selectionRect.value = null
        dragStart.element = null
    }
}
