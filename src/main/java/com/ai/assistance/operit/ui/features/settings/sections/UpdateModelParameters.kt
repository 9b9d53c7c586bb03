/*
 * Saves a new parameter list for a model configuration through the config manager.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ModelParameter
import com.ai.assistance.operit.data.preferences.ModelConfigManager

internal suspend fun updateModelParameters(
    modelConfigManager: ModelConfigManager,
    config: ModelConfigData,
    newParameters: List<ModelParameter<*>>
) {
    // Only config.id is passed on, so the manager finds the configuration by its id.
    modelConfigManager.updateParameters(config.id, newParameters)
}
