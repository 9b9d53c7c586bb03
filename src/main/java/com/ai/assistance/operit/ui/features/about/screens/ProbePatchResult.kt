/*
 * Probes a single patch address and picks its result out by source name, or returns null.
 */
package com.ai.assistance.operit.ui.features.about.screens

import com.ai.assistance.operit.util.GithubReleaseUtil

internal suspend fun probePatchResult(
    name: String,
    patchUrl: String
): GithubReleaseUtil.ProbeResult? = GithubReleaseUtil.probeMirrorUrls(mapOf(name to patchUrl))[name]
