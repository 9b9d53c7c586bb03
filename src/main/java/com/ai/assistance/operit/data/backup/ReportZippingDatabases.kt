/*
 * Wraps ZIPPING_DATABASES in an ExportProgressInfo and passes it to the optional callback; a null
 * callback is skipped.
 */
package com.ai.assistance.operit.data.backup

internal suspend fun reportZippingDatabases(
        onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?
) {
    onProgress?.invoke(
            RawSnapshotBackupManager.ExportProgressInfo(RawSnapshotBackupManager.ExportProgress.ZIPPING_DATABASES)
    )
}
