/*
 * Reports internal file zipping as started by sending ZIPPING_FILES with internalProgressPercent
 * set to 0, if a callback exists.
 */
package com.ai.assistance.operit.data.backup

/** 内部文件 打包Zip开始进度回调 */
internal fun notifyZippingStarted(onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?) {
    onProgress?.invoke(
        RawSnapshotBackupManager.ExportProgressInfo(
            RawSnapshotBackupManager.ExportProgress.ZIPPING_FILES,
            internalProgressPercent = 0
        )
    )
}
