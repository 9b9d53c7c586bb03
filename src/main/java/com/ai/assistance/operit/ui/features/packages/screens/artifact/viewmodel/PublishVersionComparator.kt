/*
 * Hands out comparePublishVersions as an (String, String) -> Int function reference.
 */
package com.ai.assistance.operit.ui.features.packages.screens.artifact.viewmodel

internal fun ArtifactMarketViewModel.publishVersionComparator(): (String, String) -> Int =
    ::comparePublishVersions
