/*
 * Pairs a GitHub repository identifier with a list of its releases as one immutable value.
 */
package com.ai.assistance.operit.ui.features.packages.market

import com.ai.assistance.operit.data.api.GitHubRelease

data class GitHubReleaseCatalog(
    val repository: GitHubReleaseRepository,
    val releases: List<GitHubRelease>
)
