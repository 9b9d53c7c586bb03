/*
 * Seeds node positions for a graph drawn on a width by height canvas and starts the layout
 * animation from them. Each call compares node IDs and edge signatures with the sets saved in
 * previousNodeIds and previousEdgeSignatures to score how much the graph changed, then saves the
 * current sets for the next call. Nodes that already had a position keep it. New nodes are placed
 * at random near the mean of their already positioned neighbours, or near their cluster's center
 * on a circle. The seeded map is written to nodePositions on the main thread, and
 * animateNodeLayout is then launched on Dispatchers.Default.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Graph
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.updateGraphLayout(
    graph: Graph,
    width: Float,
    height: Float,
    clusterLayoutInfo: ClusterLayoutInfo,
    nodePositions: MutableState<Map<String, Offset>>,
    previousNodeIds: MutableState<Set<String>>,
    previousEdgeSignatures: MutableState<Set<String>>
) {
    // Clearing the saved sets makes the next nonempty graph count as an initial layout, which
    // never keeps the previous shape.
    if (graph.nodes.isEmpty()) {
        previousNodeIds.value = emptySet()
        previousEdgeSignatures.value = emptySet()
        withContext(Dispatchers.Main) {
            nodePositions.value = emptyMap()
        }
        return
    }

    val oldPositions = nodePositions.value
    val newPositions = mutableMapOf<String, Offset>()
    val center = Offset(width / 2f, height / 2f)
    val currentNodeIds = graph.nodes.mapTo(mutableSetOf()) { it.id }
    val currentEdgeSignatures = graph.edges.mapTo(mutableSetOf()) { it.edgeSignature() }
    val isInitialLayout = previousNodeIds.value.isEmpty()
    val addedNodeCount = currentNodeIds.count { it !in previousNodeIds.value }
    val removedNodeCount = previousNodeIds.value.count { it !in currentNodeIds }
    val addedEdgeCount = currentEdgeSignatures.count { it !in previousEdgeSignatures.value }
    val removedEdgeCount = previousEdgeSignatures.value.count { it !in currentEdgeSignatures }
    // For example, 2 added nodes and 4 changed edges score 2 + 1.4 = 3.4, which is within the
    // floor of 6, so the shape is kept; a graph of 200 nodes allows a score of up to 24.
    val changedEdgeCount = addedEdgeCount + removedEdgeCount
    // Edge changes weigh less than node changes
    val graphChangeScore =
            addedNodeCount + removedNodeCount + (changedEdgeCount * 0.35f)
    // Small changes relative to the graph size keep the current layout shape
    val isSameGraphShape =
            !isInitialLayout &&
                    graphChangeScore <=
                            maxOf(6f, currentNodeIds.size * 0.12f)
    // These are saved before positions are computed, so the next call compares against this graph.
    previousNodeIds.value = currentNodeIds
    previousEdgeSignatures.value = currentEdgeSignatures

    // Cluster centers are spread evenly on a circle around the canvas center
    val clusterIds = clusterLayoutInfo.clusterIds
    val clusterCenterOffsetMap = mutableMapOf<Int, Offset>()
    // Four clusters get angles of 0, 90, 180 and 270 degrees at a radius of 0.34 of the shorter
    // canvas side; a single cluster sits at the canvas center.
    val sectorCount = clusterIds.size.coerceAtLeast(1)
    val clusterRadius = minOf(width, height) * 0.34f
    clusterIds.forEachIndexed { index, clusterId ->
        val angle = (2.0 * Math.PI * index / sectorCount).toFloat()
        val offset =
                if (sectorCount == 1) {
                    center
                } else {
                    center +
                            Offset(
                                    cos(angle),
                                    sin(angle)
                            ) * clusterRadius
                }
        clusterCenterOffsetMap[clusterId] = offset
    }

    // Neighbour lists are undirected, and an edge endpoint that is missing from graph.nodes gets
    // no list of its own.
    val adjacency = mutableMapOf<String, MutableList<String>>()
    graph.nodes.forEach { node -> adjacency[node.id] = mutableListOf() }
    graph.edges.forEach { edge ->
        adjacency[edge.sourceId]?.add(edge.targetId)
        adjacency[edge.targetId]?.add(edge.sourceId)
    }
    graph.nodes.forEach { node ->
        val existingPosition = oldPositions[node.id]
        if (existingPosition != null) {
            newPositions[node.id] = existingPosition
        } else {
            // New nodes start near their already placed neighbours, or near their cluster center
            val clusterId = clusterLayoutInfo.clusterByNodeId[node.id]
            // A node with no cluster, or whose cluster has no center, falls back to the canvas
            // center.
            val clusterCenter = clusterCenterOffsetMap[clusterId] ?: center
            val clusterMembers = (clusterLayoutInfo.clusterSizes[clusterId] ?: 1).coerceAtLeast(1)
            // A cluster of 10 gives a radius of 110; the cap of 200 is reached at 33 members.
            val jitterRadius = minOf(70f + clusterMembers * 4f, 200f)
            // Neighbours are read from oldPositions, so new nodes placed earlier in this loop do
            // not pull on each other.
            val adjacentExistingPositions =
                    adjacency[node.id]
                            .orEmpty()
                            .mapNotNull { oldPositions[it] }
            val seedCenter =
                    if (adjacentExistingPositions.isEmpty()) {
                        clusterCenter
                    } else {
                        adjacentExistingPositions
                                .fold(Offset.Zero) { acc, pos ->
                                    acc + pos
                                }
                                .div(adjacentExistingPositions.size.toFloat())
                    }
            val localRadius =
                    if (adjacentExistingPositions.isEmpty()) {
                        jitterRadius
                    } else {
                        // Three placed neighbours give a radius of 57; the cap of 120 is reached
                        // at 16 neighbours.
                        minOf(42f + adjacentExistingPositions.size * 5f, 120f)
                    }
            val angle = (2.0 * Math.PI * Math.random()).toFloat()
            val dist = (localRadius * Math.random()).toFloat()
            val offset =
                    Offset(
                            cos(angle),
                            sin(angle)
                    ) * dist
            newPositions[node.id] = seedCenter + offset
        }
    }

    withContext(Dispatchers.Main) { nodePositions.value = newPositions }

    // launch returns without waiting, and the animation runs in this scope with the change score
    // and the shape flag.
    launch(Dispatchers.Default) {
        animateNodeLayout(
                newPositions,
                graph,
                clusterLayoutInfo,
                isSameGraphShape,
                graphChangeScore,
                center,
                nodePositions
        )
    }
}
