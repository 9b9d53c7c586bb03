/*
 * Lays out and draws the memory graph on a Canvas, and turns touches into pan, zoom, taps and box
 * selection. Node positions live in graph units in a shared map. Each drawing and hit test maps
 * them to the screen as position × scale + offset, using the same scale and offset states that the
 * gestures change. A LaunchedEffect resets the offset and hands the positions map to
 * updateGraphLayout whenever the graph or canvas size changes. computeClusterLayoutInfo groups
 * nodes into connected components, and that grouping goes to the layout code along with the
 * positions.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Edge
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Graph
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Node
import kotlinx.coroutines.coroutineScope

/** Which cluster (connected group of linked memories) each node belongs to, and the cluster sizes. */
data class ClusterLayoutInfo(
    val clusterIds: List<Int>,
    val clusterByNodeId: Map<String, Int>,
    val clusterSizes: Map<Int, Int>
)

/** Connected components of the graph, largest first. */
fun computeClusterLayoutInfo(graph: Graph): ClusterLayoutInfo {
    /**
     * Undirected adjacency: each edge is added in both directions. An edge whose end is not among
     * graph.nodes is dropped by the safe calls, so it never joins two clusters.
     */
    val adjacency = graph.nodes.associate { it.id to mutableListOf<String>() }
    graph.edges.forEach { edge ->
        adjacency[edge.sourceId]?.add(edge.targetId)
        adjacency[edge.targetId]?.add(edge.sourceId)
    }
    /**
     * Iterative depth-first search with an explicit stack, so a long chain of links cannot
     * overflow the call stack.
     */
    val clusterByNodeId = mutableMapOf<String, Int>()
    var next = 0
    /**
     * Each node not yet reached starts a new cluster, so ids run 0..k-1 in the order the
     * components first appear in graph.nodes.
     */
    graph.nodes.forEach { start ->
        if (start.id in clusterByNodeId) return@forEach
        val stack = ArrayDeque(listOf(start.id))
        while (stack.isNotEmpty()) {
            val id = stack.removeLast()
            // A node can be pushed more than once before it is visited; putIfAbsent returning
            // non-null marks a repeat, which is skipped.
            if (clusterByNodeId.putIfAbsent(id, next) != null) continue
            adjacency[id].orEmpty().filter { it !in clusterByNodeId }.forEach { stack.addLast(it) }
        }
        next++
    }
    /**
     * Example: nodes A, B, C with one edge B–C give A→0 and B, C→1, so sizes are {0:1, 1:2} and
     * clusterIds is [1, 0]. An empty graph yields empty lists and maps.
     */
    val sizes = clusterByNodeId.values.groupingBy { it }.eachCount()
    /**
     * The sort is stable and the counts come out in ascending id order, so clusters of equal size
     * keep ascending ids.
     */
    return ClusterLayoutInfo(sizes.keys.sortedByDescending { sizes[it] }, clusterByNodeId, sizes)
}

/** The rectangle spanned by two corners, whichever way they were dragged. */
fun createNormalizedRect(start: Offset, end: Offset): Rect =
    Rect(
        left = minOf(start.x, end.x),
        top = minOf(start.y, end.y),
        right = maxOf(start.x, end.x),
        bottom = maxOf(start.y, end.y)
    )

/**
 * With an empty map every position lookup in the Canvas misses, so nothing is drawn until
 * positions are filled again.
 */
internal fun clearNodePositions(nodePositions: MutableState<Map<String, Offset>>) {
    nodePositions.value = emptyMap()
}

/** A full (not incremental) force-directed run from the seed positions. */
internal suspend fun runLayoutSimulation(
    positions: Map<String, Offset>,
    graph: Graph,
    center: Offset,
    nodePositions: MutableState<Map<String, Offset>>
) {
    // The cluster info is recomputed here from the graph rather than taken from the caller.
    animateNodeLayout(positions, graph, computeClusterLayoutInfo(graph), false, 0f, center, nodePositions)
}

/**
 * The memory graph: nodes placed by the force-directed layout, drag to pan, pinch to zoom, tap a
 * node or an edge's midpoint. In box-selection mode a drag selects the nodes in the box instead.
 */
@Composable
fun GraphVisualizer(
    graph: Graph,
    modifier: Modifier = Modifier,
    selectedNodeId: String? = null,
    selectedNodeIds: Set<String> = emptySet(),
    linkingSourceId: String? = null,
    isBoxSelectionMode: Boolean = false,
    onNodeClick: (Node) -> Unit,
    onEdgeClick: (Edge) -> Unit,
    onNodesSelected: (Set<String>) -> Unit
) {
    // Positions in graph units, written by the layout and read by the Canvas and every gesture
    // handler.
    val nodePositions = remember { mutableStateOf<Map<String, Offset>>(emptyMap()) }
    // The starting zoom; pinch zoom later keeps it within 0.05..4.
    val scaleState = remember { mutableStateOf(0.35f) }
    val offsetState = remember { mutableStateOf(Offset.Zero) }
    val selectionRect = remember { mutableStateOf<Rect?>(null) }
    // These two sets persist across recompositions and are passed to updateGraphLayout with every
    // run.
    val previousNodeIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val previousEdgeSignatures = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Recomputed only when a different graph is passed in.
    val clusterLayoutInfo = remember(graph) { computeClusterLayoutInfo(graph) }
    // Converted to pixels because the labels are drawn with a native Paint, which takes pixel
    // sizes.
    val labelSizePx = with(LocalDensity.current) { MaterialTheme.typography.labelMedium.fontSize.toPx() }
    val primary = MaterialTheme.colorScheme.primary
    val tertiary = MaterialTheme.colorScheme.tertiary
    val edgeColor = MaterialTheme.colorScheme.outline
    val textColor = MaterialTheme.colorScheme.onSurface

    BoxWithConstraints(modifier = modifier) {
        val width = constraints.maxWidth.toFloat()
        val height = constraints.maxHeight.toFloat()
        // Example: a 1000×2000 canvas at scale 0.35 gets offset (500, 1000) × 0.65 = (325, 650),
        // so graph point (500, 1000) maps to 500 × 0.35 + 325 = 500 and the centre stays put. The
        // effect is cancelled and restarted when graph, width or height changes.
        LaunchedEffect(graph, width, height) {
            // The layout works in graph units around the canvas centre; the view starts zoomed out.
            offsetState.value = Offset(width / 2f, height / 2f) * (1f - scaleState.value)
            coroutineScope {
                updateGraphLayout(graph, width, height, clusterLayoutInfo, nodePositions, previousNodeIds, previousEdgeSignatures)
            }
        }
        // Box-selection mode replaces pan, zoom and taps entirely. The key includes the mode, so
        // switching it restarts the handler.
        val gestures = if (isBoxSelectionMode) {
            // Each pointerInput is keyed on graph so that its coroutine restarts with the new
            // graph instead of keeping the old one.
            Modifier.pointerInput(graph, isBoxSelectionMode) {
                detectBoxSelect(selectionRect, onNodesSelected, nodePositions, scaleState, offsetState)
            }
        } else {
            Modifier
                .pointerInput(graph) {
                    detectTransformGestures { _, pan, zoom, _ ->
                        scaleState.value = (scaleState.value * zoom).coerceIn(0.05f, 4f)
                        offsetState.value = offsetState.value + pan
                    }
                }
                .pointerInput(graph) {
                    detectNodeTaps(
                        graph = graph,
                        onNodeClick = onNodeClick,
                        nodePositions = nodePositions,
                        scaleState = scaleState,
                        offsetState = offsetState
                    )
                }
                .pointerInput(graph) {
                    // A tap near an edge's midpoint (and on no node) opens the link. This handler
                    // sees the tap first and consumes nothing, so detectNodeTaps above still gets it.
                    awaitEachGesture {
                        awaitFirstDown()
                        // A cancelled gesture, such as a drag consumed by the transform detector,
                        // gives null and is ignored.
                        val tap = waitForUpOrCancellation()?.position ?: return@awaitEachGesture
                        val positions = nodePositions.value
                        val scale = scaleState.value
                        val offset = offsetState.value
                        // The node hit radius is 60 × scale, matching the drawn circle; at scale
                        // 0.5 that is 30 px. The edge midpoint radius below is a fixed 40 px at
                        // any zoom.
                        val onNode = positions.values.any { (tap - (it * scale + offset)).getDistance() <= scale * 60f }
                        if (!onNode) {
                            // When several midpoints lie within reach, the first edge in
                            // graph.edges wins.
                            graph.edges.firstOrNull { edge ->
                                val a = positions[edge.sourceId] ?: return@firstOrNull false
                                val b = positions[edge.targetId] ?: return@firstOrNull false
                                (tap - ((a + b) / 2f * scale + offset)).getDistance() <= 40f
                            }?.let(onEdgeClick)
                        }
                    }
                }
        }
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .semantics { contentDescription = "Memory graph: ${graph.nodes.size} memories, ${graph.edges.size} links" }
                .then(gestures)
        ) {
            // Reading the states inside the draw block makes the Canvas redraw whenever positions,
            // scale or offset change.
            val positions = nodePositions.value
            val scale = scaleState.value
            val offset = offsetState.value
            fun screen(p: Offset) = p * scale + offset
            // Edges are drawn before nodes so the circles cover the line ends. An edge with an end
            // that has no position yet is skipped.
            graph.edges.forEach { edge ->
                val a = positions[edge.sourceId] ?: return@forEach
                val b = positions[edge.targetId] ?: return@forEach
                drawLine(
                    color = if (edge.isCrossFolderLink) edgeColor.copy(alpha = 0.4f) else edgeColor,
                    start = screen(a),
                    end = screen(b),
                    strokeWidth = (1f + edge.weight).coerceAtMost(6f)
                )
            }
            // Centre alignment makes the x passed to drawText the middle of the label.
            val paint = android.graphics.Paint().apply {
                isAntiAlias = true
                textSize = labelSizePx
                color = textColor.toArgb()
                textAlign = android.graphics.Paint.Align.CENTER
            }
            graph.nodes.forEach { node ->
                val p = positions[node.id] ?: return@forEach
                val c = screen(p)
                // The circle scales with zoom, but the highlight ring sits a fixed 4 px outside
                // it.
                val radius = 60f * scale
                drawCircle(color = node.color, radius = radius, center = c)
                // The branches are checked in order, so the linking source shows tertiary even
                // when it is also selected.
                val highlight = when (node.id) {
                    linkingSourceId -> tertiary
                    selectedNodeId -> primary
                    in selectedNodeIds -> primary
                    else -> null
                }
                if (highlight != null) drawCircle(color = highlight, radius = radius + 4f, center = c, style = Stroke(width = 4f))
                // The label is cut to 16 characters, with its baseline one label height below the
                // circle's bottom.
                drawContext.canvas.nativeCanvas.drawText(node.label.take(16), c.x, c.y + radius + labelSizePx, paint)
            }
            // The selection box is drawn without the scale and offset, so it stays in screen
            // coordinates.
            selectionRect.value?.let { rect ->
                drawRect(color = primary.copy(alpha = 0.15f), topLeft = rect.topLeft, size = Size(rect.width, rect.height))
                drawRect(color = primary, topLeft = rect.topLeft, size = Size(rect.width, rect.height), style = Stroke(width = 2f))
            }
        }
    }
}
