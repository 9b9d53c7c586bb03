/*
 * Reports the start of file scanning with a file total of zero, and does nothing when no callback
 * is given.
 */
package com.ai.assistance.operit.data.backup

/** 扫描文件开始进度回调 */
internal fun notifyScanningStarted(onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?) {
    onProgress?.invoke(
        RawSnapshotBackupManager.ExportProgressInfo(
            RawSnapshotBackupManager.ExportProgress.SCANNING_FILES,
            filesTotalCount = 0
        )
    )
}
