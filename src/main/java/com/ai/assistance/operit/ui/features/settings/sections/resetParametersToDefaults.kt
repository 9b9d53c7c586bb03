/*
 * Resets every parameter in the Compose state to its default value and disables it, saves the
 * result for the config, and then shows a notification with the given text. The state is assigned
 * before saving, so the UI shows the reset even if saving throws. Any exception is only printed,
 * and no notification is shown.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ModelParameter
import com.ai.assistance.operit.data.model.ParameterValueType
import com.ai.assistance.operit.data.preferences.ModelConfigManager

@Suppress("UNCHECKED_CAST")
suspend fun resetParametersToDefaults(
    configManager: ModelConfigManager,
    config: ModelConfigData,
    showNotification: (String) -> Unit,
    parametersResetText: String,
    parametersState: MutableState<List<ModelParameter<*>>>
) {
    try {
        // The list holds ModelParameter<*>, so each branch casts to the type its valueType
        // implies; copy can then take defaultValue as currentValue. A parameter with INT, 5 as
        // current and 3 as default becomes 3 and disabled.
        val resetParameters = parametersState.value.map { param ->
            when (param.valueType) {
                ParameterValueType.INT -> {
                    val intParam = param as ModelParameter<Int>
                    intParam.copy(
                        currentValue = intParam.defaultValue,
                        isEnabled = false
                    )
                }
                ParameterValueType.FLOAT -> {
                    val floatParam = param as ModelParameter<Float>
                    floatParam.copy(
                        currentValue = floatParam.defaultValue,
                        isEnabled = false
                    )
                }
                ParameterValueType.STRING -> {
                    val stringParam = param as ModelParameter<String>
                    stringParam.copy(
                        currentValue = stringParam.defaultValue,
                        isEnabled = false
                    )
                }
                ParameterValueType.BOOLEAN -> {
                    val booleanParam = param as ModelParameter<Boolean>
                    booleanParam.copy(
                        currentValue = booleanParam.defaultValue,
                        isEnabled = false
                    )
                }
                // OBJECT parameters are cast as String-valued, so their default is copied the same
                // way as STRING.
                ParameterValueType.OBJECT -> {
                    val objectParam = param as ModelParameter<String>
                    objectParam.copy(
                        currentValue = objectParam.defaultValue,
                        isEnabled = false
                    )
                }
            }
        }
        
        parametersState.value = resetParameters
        configManager.updateParameters(config.id, resetParameters)
        // Only reached when saving did not throw.
        showNotification(parametersResetText)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
