/*
 * Runs the export to the backup directory inside TokenUsageRepository.withDatabaseAccess, passing
 * options, context and the optional progress callback unchanged to exportToBackupDirBlock, and
 * returns the File it produces.
 */
package com.ai.assistance.operit.data.backup

import android.content.Context
import com.ai.assistance.operit.data.stats.TokenUsageRepository
import java.io.File

internal suspend fun exportToBackupDirWithDatabaseAccess(
        options: RawSnapshotBackupManager.SnapshotOptions,
        context: Context,
        onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?
): File {
    return TokenUsageRepository.withDatabaseAccess { exportToBackupDirBlock(options, context, onProgress) }
}
