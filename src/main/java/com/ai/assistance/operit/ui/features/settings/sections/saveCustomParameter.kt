/*
 * Adds a custom parameter or replaces an existing one, depending on whether an edit target is set
 * in state, then saves the list and reports the outcome. The edit target decides both the branch
 * and the message, so it stays set until the finally block clears it. The dialog closes whether
 * saving succeeds or fails.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.model.CustomParameterData
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ModelParameter
import com.ai.assistance.operit.data.preferences.ModelConfigManager

suspend fun saveCustomParameter(
    newParamData: CustomParameterData,
    configManager: ModelConfigManager,
    config: ModelConfigData,
    showNotification: (String) -> Unit,
    customParameterUpdatedText: String,
    customParameterAddedText: String,
    addCustomParameterFailedText: String,
    parameterToEditState: MutableState<CustomParameterData?>,
    parametersState: MutableState<List<ModelParameter<*>>>,
    showAddParameterDialogState: MutableState<Boolean>
) {
    try {
        val isEditing = parameterToEditState.value != null
        
        val newParameters = if (isEditing) {
            // The entry whose id matches is replaced in place, so list order is kept; if no id
            // matches, the list is unchanged.
            parametersState.value.map { existingParam ->
                if (existingParam.id == newParamData.id) {
                    convertCustomParameterDataToModelParameter(newParamData)
                } else {
                    existingParam
                }
            }
        } else {
            parametersState.value + convertCustomParameterDataToModelParameter(newParamData)
        }
        
        parametersState.value = newParameters
        configManager.updateParameters(config.id, newParameters)
        
        showNotification(
            if (parameterToEditState.value != null) customParameterUpdatedText else customParameterAddedText
        )
    } catch (e: Exception) {
        e.printStackTrace()
        // The failure text is a format string that takes the exception message, or a fixed text
        // when the message is null.
        showNotification(
            String.format(
                addCustomParameterFailedText,
                e.message ?: "Unknown error"
            )
        )
    } finally {
        // Always close the dialog and clear the edited parameter
        showAddParameterDialogState.value = false
        parameterToEditState.value = null
    }
}
