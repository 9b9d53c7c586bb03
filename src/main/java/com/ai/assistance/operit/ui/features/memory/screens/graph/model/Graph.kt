package com.ai.assistance.operit.ui.features.memory.screens.graph.model

import androidx.compose.ui.graphics.Color

/** One memory drawn in the graph; [id] is the memory's id as text (the key of node positions). */
data class Node(
    val id: String,
    val label: String,
    val color: Color = Color(0xFF5C6BC0),
    val isDocument: Boolean = false,
    val folderPath: String? = null
)

/** A link between two memories. */
data class Edge(
    val id: Long,
    val sourceId: String,
    val targetId: String,
    val label: String? = null,
    val weight: Float = 1.0f,
    val description: String = "",
    val isCrossFolderLink: Boolean = false
) {
    /** Identifies an edge by its ends, type and weight, so a changed link counts as a changed edge. */
    fun edgeSignature(): String = "$sourceId->$targetId:${label.orEmpty()}:$weight"
}

/** The memory graph: memories as nodes, links as edges. */
data class Graph(val nodes: List<Node>, val edges: List<Edge>)
