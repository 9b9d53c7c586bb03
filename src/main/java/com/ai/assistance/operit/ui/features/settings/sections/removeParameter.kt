/*
 * Removes a parameter from the list held in Compose state, then saves the shortened list for the
 * config through the config manager.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ModelParameter
import com.ai.assistance.operit.data.preferences.ModelConfigManager

suspend fun removeParameter(
    configManager: ModelConfigManager,
    config: ModelConfigData,
    parametersState: MutableState<List<ModelParameter<*>>>,
    parameter: ModelParameter<*>
) {
    // Matching is by id, so every entry sharing that id is removed.
    val newParameters = parametersState.value.filterNot { it.id == parameter.id }
    parametersState.value = newParameters
    configManager.updateParameters(config.id, newParameters)
}
