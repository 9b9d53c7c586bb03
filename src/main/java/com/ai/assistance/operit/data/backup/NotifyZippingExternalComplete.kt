/*
 * Reports external file zipping as finished; 100 is passed by position as the second
 * ExportProgressInfo argument, not by name.
 */
package com.ai.assistance.operit.data.backup

/** 外部文件 打包Zip完成进度回调 */
internal fun notifyZippingExternalComplete(onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?) {
    onProgress?.invoke(
        RawSnapshotBackupManager.ExportProgressInfo(
            RawSnapshotBackupManager.ExportProgress.ZIPPING_EXTERNAL_FILES,
            100
        )
    )
}
