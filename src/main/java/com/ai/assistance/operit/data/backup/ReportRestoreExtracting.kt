/*
 * Passes RestoreProgress.EXTRACTING to the optional callback; with a null callback, nothing
 * happens.
 */
package com.ai.assistance.operit.data.backup

internal suspend fun reportRestoreExtracting(
        onProgress: ((RawSnapshotBackupManager.RestoreProgress) -> Unit)?
) {
    onProgress?.invoke(RawSnapshotBackupManager.RestoreProgress.EXTRACTING)
}
