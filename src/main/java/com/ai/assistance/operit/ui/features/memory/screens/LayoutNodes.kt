/*
 * Seeds node positions and starts the layout. It keeps every known position, scatters new nodes
 * near the canvas center, and publishes the merged map on the main thread. It then hands that map
 * to runLayoutSimulation in a child coroutine on the default dispatcher.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Graph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 布局节点
 */
suspend fun CoroutineScope.layoutNodes(
    graph: Graph,
    width: Float,
    height: Float,
    nodePositions: MutableState<Map<String, Offset>>
) {
    // An empty graph clears all positions and starts no simulation.
    if (graph.nodes.isEmpty()) {
        withContext(Dispatchers.Main) {
            clearNodePositions(nodePositions)
        }
        return
    }

    val currentPositions = nodePositions.value

    val center = Offset(width / 2, height / 2)
    // Positions of nodes no longer in the graph are dropped, because the map is rebuilt from
    // graph.nodes alone.
    val nextPositions = graph.nodes.associate { node ->
        val pos = currentPositions[node.id] ?: Offset(
            x = (center.x + (Math.random() * 200 - 100)).toFloat(),
            y = (center.y + (Math.random() * 200 - 100)).toFloat()
        )
        node.id to pos
    }

    withContext(Dispatchers.Main) {
        copyNodePositions(nextPositions, nodePositions)
    }

    // launch returns at once, so this function finishes while the simulation keeps running in the
    // enclosing scope.
    launch(Dispatchers.Default) {
        runLayoutSimulation(nextPositions, graph, center, nodePositions)
    }
}
