/*
 * Starts one coroutine per named URL in the caller's scope, so the probes run concurrently and
 * each one records its own result when it finishes.
 */
package com.ai.assistance.operit.ui.features.about.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.util.GithubReleaseUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun launchDownloadSourceProbes(
        scope: CoroutineScope,
        probeUrls: Map<String, String>,
        probeResults: MutableState<Map<String, GithubReleaseUtil.ProbeResult>>
) {
    // An empty map launches nothing and leaves the state untouched.
    probeUrls.forEach { (name, url) ->
        scope.launch {
            updateDownloadSourceResult(name, url, probeResults)
        }
    }
}
