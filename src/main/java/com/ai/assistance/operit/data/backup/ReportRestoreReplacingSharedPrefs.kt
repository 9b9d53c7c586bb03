/*
 * Passes RestoreProgress.REPLACING_SHARED_PREFS to the optional callback; with a null callback,
 * nothing happens at all.
 */
package com.ai.assistance.operit.data.backup

internal suspend fun reportRestoreReplacingSharedPrefs(
        onProgress: ((RawSnapshotBackupManager.RestoreProgress) -> Unit)?
) {
    onProgress?.invoke(RawSnapshotBackupManager.RestoreProgress.REPLACING_SHARED_PREFS)
}
