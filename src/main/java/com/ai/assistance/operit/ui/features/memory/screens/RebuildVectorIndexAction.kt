/*
 * Wraps the view model's vector index rebuild in a no-argument callback.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import com.ai.assistance.operit.ui.features.memory.viewmodel.MemoryViewModel

internal fun RebuildVectorIndexAction(
    viewModel: MemoryViewModel
) = {
    viewModel.rebuildVectorIndex()
}
