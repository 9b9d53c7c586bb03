/*
 * Builds a callback that saves search and cloud embedding settings through the view model.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import com.ai.assistance.operit.data.model.CloudEmbeddingConfig
import com.ai.assistance.operit.data.model.MemorySearchConfig
import com.ai.assistance.operit.ui.features.memory.viewmodel.MemoryViewModel

internal fun SaveSearchSettingsAction(
    viewModel: MemoryViewModel
) = {
        config: MemorySearchConfig,
        cloudConfig: CloudEmbeddingConfig ->
    viewModel.saveSearchSettings(config, cloudConfig)
    viewModel.searchMemories()
}
