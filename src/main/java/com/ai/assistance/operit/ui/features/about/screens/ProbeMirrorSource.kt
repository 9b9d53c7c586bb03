/*
 * Probes one source's patch address and then its meta address on the IO dispatcher, merges both
 * results into one summary and stores it under the name.
 */
package com.ai.assistance.operit.ui.features.about.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.updates.PatchUpdateInstaller

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun probeMirrorSource(
    name: String,
    patchUpdateUrl: String,
    patchMirrorUrls: Map<String, String>,
    metaUpdateUrl: String,
    metaMirrorUrls: Map<String, String>,
    probeResultsDelegate: MutableState<Map<String, PatchUpdateInstaller.MirrorProbeSummary>>
) {
    // GitHub uses the main addresses, and a mirror missing from a map falls back to them.
    val patchUrl = if (name == "GitHub") patchUpdateUrl else patchMirrorUrls[name] ?: patchUpdateUrl
    val metaUrl = if (name == "GitHub") metaUpdateUrl else metaMirrorUrls[name] ?: metaUpdateUrl

    val patchResult = withContext(Dispatchers.IO) {
        probePatchResult(name, patchUrl)
    }

    val metaResult = withContext(Dispatchers.IO) {
        probeMetaResult(name, metaUrl)
    }

    val summary = PatchUpdateInstaller.MirrorProbeSummary(
        ok = patchResult?.ok == true && metaResult?.ok == true,
        latencyMs = when {
            // The slower latency wins: patch at 120 ms and meta at 300 ms gives 300.
            patchResult?.latencyMs != null && metaResult?.latencyMs != null -> max(
                patchResult.latencyMs,
                metaResult.latencyMs
            )
            patchResult?.latencyMs != null -> patchResult.latencyMs
            else -> metaResult?.latencyMs
        },
        bytesPerSec = when {
            // Throughput takes the lower value, and stays null unless both probes measured it.
            patchResult?.bytesPerSec != null && metaResult?.bytesPerSec != null -> minOf(
                patchResult.bytesPerSec,
                metaResult.bytesPerSec
            )
            else -> null
        },
        error = when {
            // A patch failure is reported first; a meta error shows only when the patch passed,
            // with fixed fallback texts.
            patchResult?.ok == true && metaResult?.ok != true -> metaResult?.error ?: "meta_failed"
            patchResult?.ok != true -> patchResult?.error ?: "patch_failed"
            else -> null
        }
    )

    // Assigns a fresh map instead of editing the held one, so the state gets a new value.
    val next = probeResultsDelegate.value.toMutableMap()
    next[name] = summary
    probeResultsDelegate.value = next
}
