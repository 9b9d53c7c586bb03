/*
 * Reports the ZIPPING_SHARED_PREFS stage with only the stage set; a null callback makes this call
 * a no-op.
 */
package com.ai.assistance.operit.data.backup

/** SharedPreferences 打包Zip进度回调 */
internal fun notifyZippingSharedPrefs(onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?) {
    onProgress?.invoke(
        RawSnapshotBackupManager.ExportProgressInfo(RawSnapshotBackupManager.ExportProgress.ZIPPING_SHARED_PREFS)
    )
}
