/*
 * Imports memories from a URI into the profile chosen for import, reporting progress through
 * Compose states. The state moves from IMPORTING to IMPORTED or FAILED, and a localized message is
 * set. The import runs through a separate MemoryRepository built for the selected profile id. The
 * repository held in memoryRepo only gets its counts refreshed when that id matches the active
 * profile id.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ImportStrategy
import com.ai.assistance.operit.data.model.MemorySpace
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.ui.features.settings.components.MemoryOperation

internal suspend fun importMemoriesWithStatus(
        context: Context,
        uri: Uri,
        strategy: ImportStrategy,
        memoryOperationState: MutableState<MemoryOperation>,
        selectedImportProfileId: MutableState<String>,
        allProfiles: MutableState<List<MemorySpace>>,
        memoryOperationMessage: MutableState<String>,
        activeProfileId: State<String>,
        memoryRepo: MutableState<MemoryRepository?>,
        totalMemoryCount: MutableState<Int>,
        totalMemoryLinkCount: MutableState<Int>
    ) {
        memoryOperationState.value = MemoryOperation.IMPORTING
        try {
            // 1. 为选定的ID创建一个临时的、独立的MemoryRepository实例
            val importRepo = MemoryRepository(context, selectedImportProfileId.value)
            val result = importMemoriesFromUri(context, importRepo, uri, strategy)

            memoryOperationState.value = MemoryOperation.IMPORTED

            // 获取profile名称用于提示
            val profileName =
                    allProfiles.value.find { it.id == selectedImportProfileId.value }?.name
                            ?: selectedImportProfileId.value
            memoryOperationMessage.value = context.getString(
                R.string.backup_memory_import_result_success,
                profileName,
                result.newMemories,
                result.updatedMemories,
                result.skippedMemories,
                result.newLinks
            )

            // Importing into any other profile leaves totalMemoryCount and totalMemoryLinkCount
            // untouched. IMPORTED and the result message are already set, so returning early skips
            // no status reporting.
            if (selectedImportProfileId.value != activeProfileId.value) {
                return
            }

            // 导入完成后，刷新主界面的记忆统计数据
            memoryRepo.value?.let { repo ->
                // 强制重新加载所有记忆
                val allMemories = repo.searchMemories("")
                // Document nodes are excluded from the memory total, whereas the link total counts
                // every edge in the graph.
                totalMemoryCount.value = allMemories.count { !it.isDocumentNode }
                val graph = repo.getMemoryGraph()
                totalMemoryLinkCount.value = graph.edges.size
            }
        } catch (e: Exception) {
            e.printStackTrace()
            memoryOperationState.value = MemoryOperation.FAILED
            val reason = e.localizedMessage ?: e.toString()
            memoryOperationMessage.value = context.getString(R.string.backup_import_failed_with_reason, reason)
        }
    }
