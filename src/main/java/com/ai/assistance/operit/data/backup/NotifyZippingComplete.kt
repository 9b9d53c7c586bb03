/*
 * Reports internal file zipping as finished by sending ZIPPING_FILES with internalProgressPercent
 * set to 100, if a callback exists.
 */
package com.ai.assistance.operit.data.backup

/** 内部文件 打包Zip完成进度回调 */
internal fun notifyZippingComplete(onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?) {
    onProgress?.invoke(
        RawSnapshotBackupManager.ExportProgressInfo(
            RawSnapshotBackupManager.ExportProgress.ZIPPING_FILES,
            internalProgressPercent = 100
        )
    )
}
