/*
 * Passes RestoreProgress.REPLACING_EXTERNAL_FILES to the optional callback; with a null callback,
 * nothing happens at all.
 */
package com.ai.assistance.operit.data.backup

internal suspend fun reportRestoreReplacingExternalFiles(
        onProgress: ((RawSnapshotBackupManager.RestoreProgress) -> Unit)?
) {
    onProgress?.invoke(RawSnapshotBackupManager.RestoreProgress.REPLACING_EXTERNAL_FILES)
}
