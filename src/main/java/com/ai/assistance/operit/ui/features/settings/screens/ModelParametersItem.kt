/*
 * Renders the model parameters section for one config. The config and its manager are passed
 * through, and a message callback is built from the caller's scope and state holders.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.ui.features.settings.sections.ModelParametersSection
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ModelParametersItem(
    config: ModelConfigData,
    configManager: ModelConfigManager,
    scope: CoroutineScope,
    confirmMessage: MutableState<String>,
    showSaveSuccessMessage: MutableState<Boolean>
) {
    // The scope is used only to build the message callback. The section receives the config, the
    // manager and onMessage, so any message it emits updates the caller's confirmMessage and
    // showSaveSuccessMessage.
    ModelParametersSection(
        config = config,
        configManager = configManager,
        onMessage = rememberModelParametersMessageHandler(
            scope = scope,
            confirmMessage = confirmMessage,
            showSaveSuccessMessage = showSaveSuccessMessage
        )
    )
}
