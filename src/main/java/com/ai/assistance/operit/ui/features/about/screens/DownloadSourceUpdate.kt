/*
 * Runs a single probe on the IO dispatcher and merges any result into the shared map of probe
 * results.
 */
package com.ai.assistance.operit.ui.features.about.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.util.GithubReleaseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateDownloadSourceResult(
        name: String,
        url: String,
        probeResults: MutableState<Map<String, GithubReleaseUtil.ProbeResult>>
) {
    val probeResult = withContext(Dispatchers.IO) { probeDownloadSource(name, url) }
    // A null result leaves the map as it was, including any earlier entry for this name.
    if (probeResult != null) {
        // It assigns a new copied map rather than mutating the current one, so the state value
        // changes; an existing entry under the same name is replaced.
        probeResults.value =
                probeResults.value.toMutableMap().apply {
                    this[name] = probeResult
                }
    }
}
