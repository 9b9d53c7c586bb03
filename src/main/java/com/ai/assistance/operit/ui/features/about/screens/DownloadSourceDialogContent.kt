/*
 * Contributes the rows of a download-source list when applied to a LazyListScope: one row per
 * mirrored URL, then one GitHub row only when an available update status is given. Each row reads
 * the shared probe-result state by source name, so changes to that state refresh the rows' probe
 * data. Click handlers are remembered, keyed on the download callback plus the URL or status.
 */
package com.ai.assistance.operit.ui.features.about.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Storage
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.updates.UpdateStatus
import com.ai.assistance.operit.util.GithubReleaseUtil

internal class DownloadSourceDialogContent(
    private val mirroredUrls: Map<String, String>,
    private val status: UpdateStatus.Available?,
    private val onDownload: (String) -> Unit,
    private val probeResultsState: androidx.compose.runtime.MutableState<Map<String, GithubReleaseUtil.ProbeResult>>,
    private val probeUrls: Map<String, String>
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        // Mirror sources
        LazyColumn.items(
            items = mirroredUrls.toList()
        ) { (name, url) ->
            val currentProbeResults = probeResultsState.value
            // The same click object is reused across recompositions until onDownload or url
            // changes.
            val onClick = remember(onDownload, url) { DownloadSourceClick(onDownload, url) }
            // The probe result is looked up by the mirror's name key, so a mirror with no probe
            // entry gets a null probe.
            MirrorSourceRow(
                probeUrls = probeUrls,
                name = stringResource(R.string.mirror_download, name),
                description = null,
                icon = Icons.Default.Storage,
                probe = currentProbeResults[name],
                onClick = onClick
            )
        }

        // GitHub source
        if (status != null) {
            LazyColumn.item {
                val currentProbeResults = probeResultsState.value
                // Keyed on status as well, so a new update status produces a fresh action.
                val onClick = remember(onDownload, status) { DownloadSourceDialogUpdateAction(onDownload, status) }
                // This row's probe result is read from the fixed key "GitHub", not from a mirror
                // name.
                MirrorSourceRow(
                    probeUrls = probeUrls,
                    name = stringResource(R.string.github_source),
                    description = stringResource(R.string.github_source_desc),
                    icon = Icons.Default.Language,
                    probe = currentProbeResults["GitHub"],
                    onClick = onClick
                )
            }
        }
    }
}
