/*
 * Saves an already-built parameter list for the config and does not touch any Compose state, so
 * the caller must update the UI state itself.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ModelParameter
import com.ai.assistance.operit.data.preferences.ModelConfigManager

suspend fun updateToggledParameters(
    configManager: ModelConfigManager,
    config: ModelConfigData,
    newParameters: List<ModelParameter<*>>
) {
    configManager.updateParameters(config.id, newParameters)
}
