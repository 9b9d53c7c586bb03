/*
 * Bundles node id, label and style key, compared by value.
 */
package com.ai.assistance.operit.ui.features.memory.screens

private data class NodeLayoutCacheKey(
    val nodeId: String,
    val label: String,
    val styleKey: Int
)
