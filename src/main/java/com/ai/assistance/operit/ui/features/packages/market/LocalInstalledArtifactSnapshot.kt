/*
 * Records an installed package's name, its hash string and whether it is built in.
 */
package com.ai.assistance.operit.ui.features.packages.market

data class LocalInstalledArtifactSnapshot(
    val packageName: String,
    val sha256: String,
    val isBuiltIn: Boolean
)
