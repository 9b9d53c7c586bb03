/*
 * Probes a single mirror by wrapping key and url in a one-entry map, passing it to
 * GithubReleaseUtil.probeMirrorUrls, and returning the result for key, or null when absent.
 */
package com.ai.assistance.operit.ui.features.about.screens

import com.ai.assistance.operit.util.GithubReleaseUtil
import kotlinx.coroutines.CoroutineScope

internal class PatchDownloadSourceDialogMProbe(
    private val key: String,
    private val url: String
) : suspend (CoroutineScope) -> GithubReleaseUtil.ProbeResult? {
    override suspend operator fun invoke(scope: CoroutineScope): GithubReleaseUtil.ProbeResult? {
        val singleMap = mapOf(key to url)
        val single = GithubReleaseUtil.probeMirrorUrls(singleMap)
        return single[key]
    }
}
