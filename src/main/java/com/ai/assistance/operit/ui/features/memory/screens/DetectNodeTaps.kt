/*
 * Hooks node clicks onto tap gestures. Each tap goes to NodeTapHandler, which hit-tests it against
 * node positions using the scale and pan read from the passed states at the moment of the tap.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Graph
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Node

/**
 * Detect tap to click a node
 */
suspend fun PointerInputScope.detectNodeTaps(
    graph: Graph,
    onNodeClick: (Node) -> Unit,
    nodePositions: MutableState<Map<String, Offset>>,
    scaleState: MutableState<Float>,
    offsetState: MutableState<Offset>
) {
    // No double-tap or long-press callbacks are given, so each tap goes straight to the handler.
    detectTapGestures(
        onTap = NodeTapHandler(
            graph = graph,
            onNodeClick = onNodeClick,
            nodePositions = nodePositions,
            scaleState = scaleState,
            offsetState = offsetState
        )
    )
}
