/*
 * Passes RestoreProgress.READING_ZIP to the optional callback; with a null callback, nothing
 * happens.
 */
package com.ai.assistance.operit.data.backup

internal suspend fun reportRestoreReadingZip(
        onProgress: ((RawSnapshotBackupManager.RestoreProgress) -> Unit)?
) {
    onProgress?.invoke(RawSnapshotBackupManager.RestoreProgress.READING_ZIP)
}
