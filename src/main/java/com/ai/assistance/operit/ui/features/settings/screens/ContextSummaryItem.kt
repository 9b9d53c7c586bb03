/*
 * Renders the context summary settings section for one model config. The config, its manager and
 * the scope are passed through unchanged.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ContextSummaryItem(
    config: ModelConfigData,
    configManager: ModelConfigManager,
    scope: CoroutineScope,
    confirmMessage: MutableState<String>,
    showSaveSuccessMessage: MutableState<Boolean>
) {
    // The onMessage callback captures the caller's confirmMessage and showSaveSuccessMessage
    // holders. A message sent from the section therefore updates the same state that the caller
    // owns.
    ContextSummarySettingsSection(
        config = config,
        configManager = configManager,
        scope = scope,
        onMessage = rememberContextSummaryMessageHandler(
            scope = scope,
            confirmMessage = confirmMessage,
            showSaveSuccessMessage = showSaveSuccessMessage
        )
    )
}
