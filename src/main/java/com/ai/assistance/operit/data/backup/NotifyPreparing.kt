/*
 * Reports the PREPARING stage to an optional export progress callback; a null callback makes the
 * call a no-op.
 */
package com.ai.assistance.operit.data.backup

/** 导出准备阶段进度回调 */
internal fun notifyPreparing(onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?) {
    onProgress?.invoke(
        RawSnapshotBackupManager.ExportProgressInfo(
            RawSnapshotBackupManager.ExportProgress.PREPARING
        )
    )
}
