/*
 * Passes RestoreProgress.PREPARING to the optional callback; with a null callback, nothing
 * happens.
 */
package com.ai.assistance.operit.data.backup

internal suspend fun reportRestorePreparing(
        onProgress: ((RawSnapshotBackupManager.RestoreProgress) -> Unit)?
) {
    onProgress?.invoke(RawSnapshotBackupManager.RestoreProgress.PREPARING)
}
