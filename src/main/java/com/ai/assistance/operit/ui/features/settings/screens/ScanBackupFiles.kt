/*
 * Counts backup files in each category for the settings screen and fetches recent Room database
 * backups with a limit of 3, setting isScanning while it runs. Each category merges the files in
 * its own directory with the files in the shared backup root. It then counts the names that match
 * that category's prefix and extension. Errors are printed instead of thrown, and the finally
 * block clears isScanning on every path.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.backup.OperitBackupDirs
import com.ai.assistance.operit.data.backup.RoomDatabaseRestoreManager
import java.io.File

internal suspend fun scanBackupFiles(
    context: Context,
    isScanning: MutableState<Boolean>,
    chatBackupFileCount: MutableState<Int>,
    characterCardBackupFileCount: MutableState<Int>,
    memoryBackupFileCount: MutableState<Int>,
    modelConfigBackupFileCount: MutableState<Int>,
    roomDbBackupFileCount: MutableState<Int>,
    recentRoomDbBackups: MutableState<List<java.io.File>>
) {
    isScanning.value = true
    try {
        val backupRootDir = OperitBackupDirs.operitRootDir()
        // listFiles returns null when the root directory is missing or unreadable, and that
        // becomes an empty list.
        val rootFiles = backupRootDir.listFiles()?.toList().orEmpty()

        // Files from the category dir plus the root dir, de-duplicated by name.
        fun mergeBackupFiles(dir: File): List<File> {
            val merged = (dir.listFiles()?.toList().orEmpty() + rootFiles)
                .filter { it.isFile }
            // The category directory comes first, so when a file of the same name is in both
            // places, the category copy is kept. Root files are counted toward every category
            // whose pattern they match.
            return merged.distinctBy { it.name }
        }

        val chatBackupFiles = mergeBackupFiles(OperitBackupDirs.chatDir())
        chatBackupFileCount.value =
            chatBackupFiles.count {
                (it.name.startsWith("chat_backup_") && it.extension in listOf("json", "zip", "html", "txt", "csv")) ||
                    (it.name.startsWith("chat_export_") && it.extension in listOf("json", "md", "html", "txt", "csv", "zip"))
            }

        val characterCardFiles = mergeBackupFiles(OperitBackupDirs.characterCardsDir())
        characterCardBackupFileCount.value =
            characterCardFiles.count { it.name.startsWith("character_cards_backup_") && it.extension == "json" }

        val memoryFiles = mergeBackupFiles(OperitBackupDirs.memoryDir())
        memoryBackupFileCount.value =
            memoryFiles.count { it.name.startsWith("memory_backup_") && it.extension == "json" }

        val modelConfigFiles = mergeBackupFiles(OperitBackupDirs.modelConfigDir())
        modelConfigBackupFileCount.value =
            modelConfigFiles.count { it.name.startsWith("model_config_backup_") && it.extension == "json" }

        val roomDbDir = OperitBackupDirs.roomDbDir()
        val roomDbFiles = mergeBackupFiles(roomDbDir)
        roomDbBackupFileCount.value =
            roomDbFiles.count { RoomDatabaseRestoreManager.isRoomDatabaseBackupFile(it.name) }
        recentRoomDbBackups.value =
            RoomDatabaseRestoreManager.listRecentBackups(context, 3)
    } catch (e: Exception) {
        // An error partway through keeps the counts already assigned above and skips the rest of
        // the scan.
        e.printStackTrace()
    } finally {
        isScanning.value = false
    }
}
