/*
 * Renders the model API settings section for one config and wires up three callbacks.
 * Notifications go through the shared message state. The save hook registers a function in
 * saveApiSettings. The MNN download navigation is passed straight through.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.ui.features.settings.sections.ModelApiSettingsSection
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ModelApiSettingsItem(
    config: ModelConfigData,
    configManager: ModelConfigManager,
    navigateToMnnModelDownload: () -> Unit,
    scope: CoroutineScope,
    confirmMessage: MutableState<String>,
    showSaveSuccessMessage: MutableState<Boolean>,
    saveApiSettings: MutableState<() -> Unit>
) {
    // Whatever function the section passes to onSaveSettings is stored in saveApiSettings.value,
    // so code that holds that state can run the save later. Only the most recently passed function
    // is kept.
    ModelApiSettingsSection(
        config = config,
        configManager = configManager,
        onNotification = rememberApiSettingsMessageHandler(
            scope = scope,
            confirmMessage = confirmMessage,
            showSaveSuccessMessage = showSaveSuccessMessage
        ),
        onSaveSettings = rememberSaveApiSettingsHandler(
            saveApiSettings = saveApiSettings
        ),
        onNavigateToMnnModelDownload = navigateToMnnModelDownload
    )
}
