/*
 * Finishes a box selection. It maps each node's stored position to screen space using the current
 * scale and pan, reports the ids that fall inside the rectangle, and then clears the shared drag
 * state.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.ai.assistance.operit.util.AppLogger
import kotlin.jvm.internal.Ref

class BoxSelectDragEnd(
    private val dragStart: Ref.ObjectRef<Offset?>,
    private val selectionRect: MutableState<Rect?>,
    private val onNodesSelected: (Set<String>) -> Unit,
    private val nodePositions: MutableState<Map<String, Offset>>,
    private val scaleState: MutableState<Float>,
    private val offsetState: MutableState<Offset>
) : () -> Unit {
    override fun invoke() {
        AppLogger.d("GraphVisualizer", "BoxSelect: onDragEnd")

        val rect = selectionRect.value
        if (rect != null) {
            val positions = nodePositions.value
            val currentScale = scaleState.value
            val currentOffset = offsetState.value

            val selectedNodeIds = positions.filter { (_, pos) ->
                val screenPos = pos * currentScale + currentOffset
                rect.contains(screenPos)
            }.keys

            // An empty set is still reported when the rectangle exists but holds no node.
            onNodesSelected(selectedNodeIds)
        }
        // The reset runs even when no rectangle exists, so a stale start never carries into the
        // next drag.
        selectionRect.value = null
        dragStart.element = null
    }
}
