/*
 * Probes one named URL through the mirror prober and returns the result stored under that name, or
 * null.
 */
package com.ai.assistance.operit.ui.features.about.screens

import com.ai.assistance.operit.util.GithubReleaseUtil

suspend fun probeDownloadSource(
        name: String,
        url: String
) = GithubReleaseUtil.probeMirrorUrls(mapOf(name to url))[name]
