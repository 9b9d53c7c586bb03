/*
 * Records one node's measured size and position, in root and window coordinates, with its route
 * instance, path, type, key and update time.
 */
package com.ai.assistance.operit.ui.common.composedsl

data class ToolPkgComposeDslLayoutSnapshot(
    val routeInstanceId: String,
    val nodePath: String,
    val nodeType: String,
    val nodeKey: String?,
    val rootX: Float,
    val rootY: Float,
    val width: Float,
    val height: Float,
    val windowX: Float,
    val windowY: Float,
    val updatedAtMillis: Long
)
