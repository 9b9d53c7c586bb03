/*
 * Serializable backup record holding a timestamp, a string-to-string file map and optional
 * per-file statistics.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import kotlinx.serialization.Serializable

/**
 * The empty-map default lets manifests that lack fileStats still deserialize.
 */
@Serializable
data class BackupManifest(
    val timestamp: Long,
    val files: Map<String, String>,
    // 存放所有文件的统计信息
    val fileStats: Map<String, FileStat> = emptyMap()
)
