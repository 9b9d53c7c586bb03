/*
 * Identifies a GitHub repository by its owner and repository name strings.
 */
package com.ai.assistance.operit.ui.features.packages.market

data class GitHubReleaseRepository(
    val owner: String,
    val repository: String
)
