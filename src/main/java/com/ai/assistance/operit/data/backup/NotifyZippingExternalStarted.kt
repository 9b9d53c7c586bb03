/*
 * Reports external file zipping as started, passing 0 by position as the second ExportProgressInfo
 * argument; a null callback means no report.
 */
package com.ai.assistance.operit.data.backup

/** 外部文件 打包Zip开始进度回调 */
internal fun notifyZippingExternalStarted(onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?) {
    onProgress?.invoke(
        RawSnapshotBackupManager.ExportProgressInfo(
            RawSnapshotBackupManager.ExportProgress.ZIPPING_EXTERNAL_FILES,
            0
        )
    )
}
