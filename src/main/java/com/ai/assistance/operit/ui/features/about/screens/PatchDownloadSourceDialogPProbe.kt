/*
 * Checks one key and URL pair through GithubReleaseUtil.probeMirrorUrls using a one-entry map,
 * then returns only that key's probe result, which is null if the returned map lacks it.
 */
package com.ai.assistance.operit.ui.features.about.screens

import com.ai.assistance.operit.util.GithubReleaseUtil
import kotlinx.coroutines.CoroutineScope

internal class PatchDownloadSourceDialogPProbe(
    private val key: String,
    private val url: String
) : suspend (CoroutineScope) -> GithubReleaseUtil.ProbeResult? {
    override suspend operator fun invoke(scope: CoroutineScope): GithubReleaseUtil.ProbeResult? {
        val singleMap = mapOf(key to url)
        val single = GithubReleaseUtil.probeMirrorUrls(singleMap)
        return single[key]
    }
}
