package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.backup.OperitBackupDirs
import com.ai.assistance.operit.data.model.ImportStrategy
import com.ai.assistance.operit.data.repository.MemoryImportResult
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.data.repository.exportMemoriesToFile
import com.ai.assistance.operit.data.repository.importMemoriesFromJson
import com.ai.assistance.operit.ui.features.settings.components.MemoryOperation
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun setShowExportProfileDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/** Reads the memory backup file the user picked and imports it into [repository] by [strategy]. */
suspend fun importMemoriesFromUri(
    context: Context,
    repository: MemoryRepository,
    uri: Uri,
    strategy: ImportStrategy
): MemoryImportResult {
    val content = withContext(Dispatchers.IO) {
        context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
    } ?: throw IOException(context.getString(R.string.backup_import_failed_unreadable_file))
    return repository.importMemoriesFromJson(content, strategy)
}

/** Exports the memories of the profile [profileId] into the memory backup folder. */
internal suspend fun exportMemoriesWithStatus(
    context: Context,
    profileId: String,
    memoryOperationState: MutableState<MemoryOperation>,
    memoryOperationMessage: MutableState<String>
) {
    memoryOperationState.value = MemoryOperation.EXPORTING
    memoryOperationMessage.value = ""
    try {
        val (file, count) = withContext(Dispatchers.IO) {
            MemoryRepository(context, profileId).exportMemoriesToFile(OperitBackupDirs.memoryDir())
        }
        memoryOperationState.value = MemoryOperation.EXPORTED
        memoryOperationMessage.value =
            context.getString(R.string.backup_memory_export_result_success, count, file.absolutePath)
    } catch (e: Exception) {
        memoryOperationState.value = MemoryOperation.FAILED
        memoryOperationMessage.value =
            context.getString(R.string.backup_export_failed_with_reason, e.localizedMessage ?: e.toString())
    }
}
