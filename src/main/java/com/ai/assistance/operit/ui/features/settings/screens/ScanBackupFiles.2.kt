/*
 * Counts backup files of each kind for the settings screen by merging each category's directory
 * with loose files in the backup root. The root is listed once, and each category filters its
 * merged list and writes the count to its own state. isScanning is lowered in finally, even when
 * an exception stops the scan partway and leaves later counts unchanged.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.backup.OperitBackupDirs
import com.ai.assistance.operit.data.backup.RoomDatabaseRestoreManager
import java.io.File

// Files of the current backup directory plus legacy files from the root directory, deduplicated by name.
private fun mergedFiles(legacyFiles: List<File>, currentDir: File): List<File> {
    // listFiles returns null for a missing or unreadable directory, and that case is treated as
    // empty.
    val currentFiles = currentDir.listFiles()?.toList() ?: emptyList()
    // Current files come first, so when a name exists in both places, distinctBy keeps the
    // current-directory copy.
    return (currentFiles + legacyFiles)
        .filter { it.isFile }
        .distinctBy { it.name }
}

suspend fun scanBackupFiles(
    context: Context,
    isScanning: MutableState<Boolean>,
    chatBackupFileCount: MutableState<Int>,
    characterCardBackupFileCount: MutableState<Int>,
    memoryBackupFileCount: MutableState<Int>,
    modelConfigBackupFileCount: MutableState<Int>,
    roomDbBackupFileCount: MutableState<Int>,
    recentRoomDbBackups: MutableState<List<File>>
) {
    isScanning.value = true

    try {
        // Shared by all five categories, and each category's own filter picks out its legacy
        // files.
        val legacyFiles = OperitBackupDirs.operitRootDir().listFiles()?.toList() ?: emptyList()
        val chatFiles = mergedFiles(legacyFiles, OperitBackupDirs.chatDir())
        val characterCardFiles = mergedFiles(legacyFiles, OperitBackupDirs.characterCardsDir())
        val memoryFiles = mergedFiles(legacyFiles, OperitBackupDirs.memoryDir())
        val modelConfigFiles = mergedFiles(legacyFiles, OperitBackupDirs.modelConfigDir())
        val roomDbFiles = mergedFiles(legacyFiles, OperitBackupDirs.roomDbDir())

        // Two naming families count here, each with its own extensions. For example,
        // chat_export_x.md counts but chat_backup_x.md does not.
        val chatCount = chatFiles.count {
            (it.name.startsWith("chat_backup_") && it.extension in listOf("json", "zip", "html", "txt", "csv")) ||
                (it.name.startsWith("chat_export_") && it.extension in listOf("json", "md", "html", "txt", "csv", "zip"))
        }
        chatBackupFileCount.value = chatCount

        val characterCardCount = characterCardFiles.count {
            it.name.startsWith("character_cards_backup_") && it.extension == "json"
        }
        characterCardBackupFileCount.value = characterCardCount

        val memoryCount = memoryFiles.count {
            it.name.startsWith("memory_backup_") && it.extension == "json"
        }
        memoryBackupFileCount.value = memoryCount

        val modelConfigCount = modelConfigFiles.count {
            it.name.startsWith("model_config_backup_") && it.extension == "json"
        }
        modelConfigBackupFileCount.value = modelConfigCount

        val roomDbCount = roomDbFiles.count {
            RoomDatabaseRestoreManager.isRoomDatabaseBackupFile(it.name)
        }
        roomDbBackupFileCount.value = roomDbCount
        // Comes from a separate lookup capped at three entries, not from roomDbFiles.
        recentRoomDbBackups.value = RoomDatabaseRestoreManager.listRecentBackups(context, 3)
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        isScanning.value = false
    }
}
