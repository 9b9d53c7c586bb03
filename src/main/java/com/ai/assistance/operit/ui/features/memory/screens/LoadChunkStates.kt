/*
 * Refills a snapshot map of chunk id to content from the selected document's chunks.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ai.assistance.operit.ui.features.memory.viewmodel.MemoryUiState

/** 用当前选中文档的块内容重置块状态 */
internal suspend fun loadChunkStates(
    chunkStates: SnapshotStateMap<Long, String>,
    uiState: State<MemoryUiState>
) {
    // Clearing first drops entries left by earlier documents, and having no chunks leaves the map
    // empty.
    chunkStates.clear()
    uiState.value.selectedDocumentChunks.forEach { chunk -> chunkStates[chunk.id] = chunk.content }
}
