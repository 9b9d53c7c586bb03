/*
 * Replaces the observed position map with a new copy of the given positions.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal fun copyNodePositions(positions: Map<String, Offset>, nodePositions: MutableState<Map<String, Offset>>) {
    nodePositions.value = positions.toMap()
}
