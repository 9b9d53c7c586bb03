/*
 * Holds the editable form state for publishing an artifact as one immutable value; every field has
 * a default, so a fresh draft starts at version 1.0.0 with public updates on.
 */
package com.ai.assistance.operit.ui.features.packages.screens.artifact.viewmodel

data class ArtifactPublishDraft(
    val selectedPackageName: String = "",
    val displayName: String = "",
    val description: String = "",
    val detail: String = "",
    val categoryId: String = "",
    val allowPublicUpdates: Boolean = true,
    val minifyArtifact: Boolean = false,
    val useGitHubReleaseAsset: Boolean = false,
    val githubRepositoryUrl: String = "",
    val selectedReleaseTag: String = "",
    val selectedReleaseAssetName: String = "",
    val version: String = "1.0.0",
    val minSupportedAppVersion: String = "",
    val maxSupportedAppVersion: String = ""
)
