/*
 * Starts one coroutine per source name in the receiver scope, each probing that source and writing
 * its summary into the shared state.
 */
package com.ai.assistance.operit.ui.features.about.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.updates.PatchUpdateInstaller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchMirrorProbes(
    keys: List<String>,
    patchUpdateUrl: String,
    patchMirrorUrls: Map<String, String>,
    metaUpdateUrl: String,
    metaMirrorUrls: Map<String, String>,
    probeResultsDelegate: MutableState<Map<String, PatchUpdateInstaller.MirrorProbeSummary>>
) {
    // Probes run concurrently, so summaries land in whatever order they finish; an empty key list
    // launches nothing.
    keys.forEach { name ->
        launch {
            probeMirrorSource(
                name = name,
                patchUpdateUrl = patchUpdateUrl,
                patchMirrorUrls = patchMirrorUrls,
                metaUpdateUrl = metaUpdateUrl,
                metaMirrorUrls = metaMirrorUrls,
                probeResultsDelegate = probeResultsDelegate
            )
        }
    }
}
