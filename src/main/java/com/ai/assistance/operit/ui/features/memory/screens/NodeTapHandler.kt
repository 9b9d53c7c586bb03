/*
 * Turns a tap into a node click. It maps each node's position to the screen with the current scale
 * and pan, then calls back with the last node in graph order whose hit circle, of radius 60 times
 * the scale, contains the tap.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Graph
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Node
import com.ai.assistance.operit.util.AppLogger

class NodeTapHandler(
    private val graph: Graph,
    private val onNodeClick: (Node) -> Unit,
    private val nodePositions: MutableState<Map<String, Offset>>,
    private val scaleState: MutableState<Float>,
    private val offsetState: MutableState<Offset>
) : (Offset) -> Unit {
    /**
     * A tap on empty space calls nothing.
     */
    override fun invoke(tapOffset: Offset) {
        AppLogger.d("GraphVisualizer", "BoxSelect: onTap")

        // Search from the last node so the topmost drawn node wins
        graph.nodes.lastOrNull { node ->
            val pos = nodePositions.value[node.id] ?: return@lastOrNull false
            // At scale 0.5 the hit radius shrinks to 30 pixels around the node's screen point.
            val screenPos = pos * scaleState.value + offsetState.value
            (tapOffset - screenPos).getDistance() <= scaleState.value * 60f
        }?.let { onNodeClick(it) }
    }
}
