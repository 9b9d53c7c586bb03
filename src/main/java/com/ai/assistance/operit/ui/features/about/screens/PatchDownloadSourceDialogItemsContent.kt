/*
 * Renders one mirror row per download source name for a lazy list, choosing title, description and
 * icon by whether the name is exactly "GitHub". The content lambda takes the name at the given
 * index and reads its probe summary from the shared probeResults state, so rows redraw when probe
 * results change. A row counts as available only when a probe exists for that name and reports ok.
 * Clicking a row calls onDownload with the source name.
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

import com.ai.assistance.operit.data.updates.PatchUpdateInstaller

/** Item content of the download source list: one mirror row per source name. */
class PatchDownloadSourceDialogItemsContent(
    private val items: List<String>,
    private val onDownload: (String) -> Unit,
    private val probeResults: MutableState<Map<String, PatchUpdateInstaller.MirrorProbeSummary>>,
    private val keys: List<String>
) {

    /**
     * The index must lie within items. The same keys list goes to every row, and the click action
     * is remembered per onDownload and name.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val name = items[index]
        val probe = probeResults.value[name]
        patchDownloadSourceDialogMirrorSourceRow(
            keys,
            title = if (name == "GitHub") {
                stringResource(com.ai.assistance.operit.R.string.github_source)
            } else {
                // Any non-GitHub name is formatted into the mirror label, so each mirror row shows
                // its own source name.
                stringResource(com.ai.assistance.operit.R.string.mirror_download, name)
            },
            description = if (name == "GitHub") {
                stringResource(com.ai.assistance.operit.R.string.github_source_desc)
            } else {
                stringResource(com.ai.assistance.operit.R.string.china_mirror_desc)
            },
            icon = if (name == "GitHub") Icons.Filled.Language else Icons.Filled.Storage,
            probe = probe,
            available = probe?.ok == true,
            onClick = remember(onDownload, name) { PatchDownloadSourceAction(onDownload, name) }
        )
    }
}
