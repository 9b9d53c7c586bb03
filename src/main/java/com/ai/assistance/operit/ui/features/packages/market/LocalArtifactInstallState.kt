/*
 * Holds an install-state kind plus an optional installed snapshot, which defaults to null.
 */
package com.ai.assistance.operit.ui.features.packages.market

data class LocalArtifactInstallState(
    val kind: LocalArtifactInstallStateKind,
    val snapshot: LocalInstalledArtifactSnapshot? = null
)
