/*
 * Renders the parameter list for one settings tab, looked up by its id, as a Compose content slot.
 * The tab picks one of four pre-split parameter lists, or an empty list for any other category,
 * and an empty list shows a placeholder message instead. Each row sends value edits and toggles to
 * the injected callbacks and opens editing by setting the shared parameterToEdit state. It keeps
 * per-parameter errors in the shared snapshot map. Reset runs in the given scope: it resets one
 * parameter of this config, then reloads every parameter into the shared state.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.CustomParameterData
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ModelParameter
import com.ai.assistance.operit.data.model.ParameterCategory
import com.ai.assistance.operit.data.preferences.ModelConfigManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ParameterTabContent(
    private val parameterTabs: List<ParameterTab>,
    private val customParams: List<ModelParameter<*>>,
    private val generationParams: List<ModelParameter<*>>,
    private val creativityParams: List<ModelParameter<*>>,
    private val repetitionParams: List<ModelParameter<*>>,
    private val parameterErrors: SnapshotStateMap<String, String>,
    private val updateParameterValue: (ModelParameter<*>, Any?) -> Job,
    private val toggleParameter: (ModelParameter<*>, Boolean) -> Job,
    private val parameterToEdit: MutableState<CustomParameterData?>,
    private val scope: CoroutineScope,
    private val configManager: ModelConfigManager,
    private val config: ModelConfigData,
    private val parameters: MutableState<List<ModelParameter<*>>>
) : @Composable (String) -> Unit {
    @Composable
    override fun invoke(tabId: String) {
        // first throws NoSuchElementException when no tab has this id, so callers must pass only
        // ids taken from parameterTabs.
        val selectedTab = parameterTabs.first { it.id == tabId }

        // isCustom is checked before category, so a custom tab always shows customParams whatever
        // its category. A non-custom tab whose category is none of the three listed falls through
        // to the empty list.
        val parametersForCurrentTab = when {
            selectedTab.isCustom -> customParams
            selectedTab.category == ParameterCategory.GENERATION -> generationParams
            selectedTab.category == ParameterCategory.CREATIVITY -> creativityParams
            selectedTab.category == ParameterCategory.REPETITION -> repetitionParams
            else -> emptyList()
        }

        if (parametersForCurrentTab.isEmpty()) {
            ParametersEmptyState(
                stringResource(
                    if (selectedTab.isCustom) {
                        R.string.parameters_empty_custom
                    } else {
                        R.string.parameters_empty_category
                    }
                )
            )
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                parametersForCurrentTab.forEach { parameter ->
                    ParameterItem(
                        parameter = parameter,
                        onValueChange = { value -> updateParameterValue(parameter, value) },
                        onToggle = { enabled -> toggleParameter(parameter, enabled) },
                        onEdit = { parameterToEdit.value = parameter.toCustomParameterData() },
                        onReset = {
                            scope.launch {
                                configManager.resetParameterToDefault(config.id, parameter.id)
                                // The reload runs only after the reset completes, so the shared
                                // parameters state, and the screen built from it, picks up the
                                // default value.
                                parameters.value = configManager.loadModelParameters(config.id)
                            }
                        },
                        errorMessage = parameterErrors[parameter.id],
                        onErrorChange = { message ->
                            if (message == null) {
                                // A null message removes the entry so the row shows no error, and
                                // any other message replaces the stored one.
                                parameterErrors.remove(parameter.id)
                            } else {
                                parameterErrors[parameter.id] = message
                            }
                        }
                    )
                    // Only a parameter whose apiName is exactly temperature gets the
                    // recommendation row directly beneath it.
                    if (parameter.apiName == "temperature") {
                        TemperatureRecommendationRow()
                    }
                }
            }
        }
    }
}
