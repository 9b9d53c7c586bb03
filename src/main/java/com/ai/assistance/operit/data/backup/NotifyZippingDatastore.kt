/*
 * Reports the ZIPPING_DATASTORE stage with no other fields set; nothing happens when the callback
 * is null.
 */
package com.ai.assistance.operit.data.backup

/** DataStore 打包Zip进度回调 */
internal fun notifyZippingDatastore(onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?) {
    onProgress?.invoke(
        RawSnapshotBackupManager.ExportProgressInfo(RawSnapshotBackupManager.ExportProgress.ZIPPING_DATASTORE)
    )
}
