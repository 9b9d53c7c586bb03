/*
 * Wraps a download callback and a source name as a no-argument action.
 */
package com.ai.assistance.operit.ui.features.about.screens

/** 补丁下载源点击操作 */
internal class PatchDownloadSourceAction(
    private val onDownload: (String) -> Unit,
    private val name: String
) : () -> Unit {
    override fun invoke() { onDownload(name) }
}
