/*
 * Deletes the selected model config and refreshes the services of every function type the deletion
 * changed. It then moves the selection to a remaining config. Pending edits are flushed before the
 * delete. Any failure in the outer steps is logged and reported with the save-failed notification.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.ui.features.settings.ModelConfigSaveCoordinator
import com.ai.assistance.operit.util.AppLogger

import kotlinx.coroutines.flow.first

internal suspend fun deleteModelConfig(
    saveCoordinator: ModelConfigSaveCoordinator,
    configManager: ModelConfigManager,
    context: Context,
    selectedConfigIdState: MutableState<String>,
    showNotification: (String) -> Unit
) {
    var selectedConfigId by selectedConfigIdState
    // The id is captured before any suspending call, so every step deletes, discards and logs the
    // same config even if the selection state changes meanwhile.
    val configIdToDelete = selectedConfigId
    try {
        saveCoordinator.flushAll(showSuccessToast = false)
        val changedFunctions = configManager.deleteConfig(configIdToDelete)
        saveCoordinator.discardConfig(configIdToDelete)
        changedFunctions.forEach { functionType ->
            try {
                EnhancedAIService.refreshServiceForFunction(context.applicationContext, functionType)
            } catch (error: Exception) {
                AppLogger.e("ModelConfigScreen", "刷新删除配置影响的服务失败: $functionType", error)
            }
        }
        // Select the first remaining config, or the default one if none remain
        selectedConfigId = configManager.configListFlow.first().firstOrNull() ?: "default"
        showNotification(context.getString(R.string.config_deleted))
    } catch (error: Exception) {
        AppLogger.e("ModelConfigScreen", "删除模型配置失败: $configIdToDelete", error)
        showNotification(context.getString(R.string.save_failed))
    }
}
