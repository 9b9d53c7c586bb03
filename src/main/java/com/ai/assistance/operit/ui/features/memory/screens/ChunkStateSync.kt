/*
 * Mirrors the selected document's chunks from the UI state into an observable map keyed by chunk
 * id.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.ai.assistance.operit.ui.features.memory.viewmodel.MemoryUiState

internal suspend fun syncChunkStates(
    chunkStates: SnapshotStateMap<Long, String>,
    uiState: State<MemoryUiState>
) {
    // Clearing first drops stale ids.
    chunkStates.clear()
    uiState.value.selectedDocumentChunks.forEach { chunk ->
        chunkStates[chunk.id] = chunk.content
    }
}
