/*
 * Writes every model configuration as JSON into a timestamped file in the model-config backup
 * directory and reports the result through Compose state. On success it stores the file's absolute
 * path and raises the export-warning flag. On any exception it sets FAILED and a reason message.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.backup.OperitBackupDirs
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.ui.features.settings.components.ModelConfigOperation
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

suspend fun exportModelConfigs(
    modelConfigManager: ModelConfigManager,
    context: Context,
    modelConfigOperationState: MutableState<ModelConfigOperation>,
    exportedModelConfigPath: MutableState<String>,
    showModelConfigExportWarning: MutableState<Boolean>,
    modelConfigOperationMessage: MutableState<String>
) {
    modelConfigOperationState.value = ModelConfigOperation.EXPORTING

    try {
        val configsJson = modelConfigManager.exportAllConfigs()
        val dir = OperitBackupDirs.modelConfigDir()
        // The name has one-second resolution, so two exports in the same second get the same name
        // and writeText replaces the earlier file.
        val timeStamp = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(Date())
        val file = File(dir, "model_config_backup_$timeStamp.json")
        file.writeText(configsJson)

        // No success message is set. The path and the warning flag carry the result, and the
        // message state keeps its old value.
        exportedModelConfigPath.value = file.absolutePath
        showModelConfigExportWarning.value = true
        modelConfigOperationState.value = ModelConfigOperation.EXPORTED
    } catch (e: Exception) {
        e.printStackTrace()
        modelConfigOperationState.value = ModelConfigOperation.FAILED
        modelConfigOperationMessage.value =
            context.getString(R.string.backup_export_failed_with_reason, e.localizedMessage ?: e.toString())
    }
}
