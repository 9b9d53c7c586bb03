/*
 * Renders one row of the download-source list: it picks the name at index and skips sources with
 * no probe address. It passes the label, the icon and the stored probe result to mirrorSourceRow,
 * and a click downloads from that probe address.
 */
package com.ai.assistance.operit.ui.features.about.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Storage
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R
import com.ai.assistance.operit.util.GithubReleaseUtil

/** 下载源列表项 */
@Composable
internal fun LazyItemScope.DownloadSourceDialogItem(
    items: List<String>,
    probeUrls: Map<String, String>,
    onDownload: (String) -> Unit,
    probeResultsDelegate: MutableState<Map<String, GithubReleaseUtil.ProbeResult>>,
    index: Int
) {
    val name = items[index]
    // Stays null until a result for this name is stored, so the row can show without one.
    val probeResult = probeResultsDelegate.value[name]
    // Only the exact name GitHub gets the GitHub label, description and icon.
    val isDefault = name == "GitHub"
    // 没有探测地址的源不显示
    val probeUrl = probeUrls[name] ?: return
    // isFastest takes just the ok flag, so a missing result gives false.
    val fastestOk = probeResult?.ok == true
    mirrorSourceRow(
                name = if (isDefault) stringResource(R.string.github_source)
                       else stringResource(R.string.mirror_download, name),
                description = if (isDefault) stringResource(R.string.github_source_desc) else null,
                icon = if (isDefault) Icons.Filled.Language else Icons.Filled.Storage,
                result = probeResult,
                isFastest = fastestOk,
                onDownload = remember(onDownload, probeUrl) { { onDownload(probeUrl) } })
}
