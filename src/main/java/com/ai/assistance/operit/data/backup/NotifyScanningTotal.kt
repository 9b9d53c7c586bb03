/*
 * Reports the SCANNING_FILES stage with the file total counted by the caller; a null callback
 * skips the report entirely.
 */
package com.ai.assistance.operit.data.backup

/** 扫描文件进度回调，上报文件总数 */
internal fun notifyScanningTotal(onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?, filesTotalCount: Int) {
    onProgress?.invoke(
        RawSnapshotBackupManager.ExportProgressInfo(
            RawSnapshotBackupManager.ExportProgress.SCANNING_FILES,
            filesTotalCount = filesTotalCount
        )
    )
}
