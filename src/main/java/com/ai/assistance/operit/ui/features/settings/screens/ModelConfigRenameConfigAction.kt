/*
 * Renames the selected model configuration. It first persists the new name through the config
 * manager, then mirrors it into the in-memory name map, closes and clears the rename dialog, and
 * shows a confirmation. Invoke it from a coroutine because the persistence call suspends.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CoroutineScope

class ModelConfigRenameConfigAction(
    private val configManager: ModelConfigManager,
    private val configNameMap: SnapshotStateMap<String, String>,
    private val context: Context,
    private val selectedConfigId: MutableState<String>,
    private val renameConfigName: MutableState<String>,
    private val showRenameConfigDialog: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val confirmMessage: MutableState<String>,
    private val showSaveSuccessMessage: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // Persisting runs first, so if it throws, the map and dialog state stay as they were.
        configManager.updateConfigBase(selectedConfigId.value, renameConfigName.value)
        // Writing to the snapshot map lets composables that read it show the new name. For
        // example, id "a" mapped to "Old" becomes "New" without reloading.
        configNameMap[selectedConfigId.value] = renameConfigName.value
        showRenameConfigDialog.value = false
        renameConfigName.value = ""
        showNotification(
            scope = scope,
            confirmMessage = confirmMessage,
            showSaveSuccessMessage = showSaveSuccessMessage,
            message = context.getString(R.string.config_renamed)
        )
    }
}
