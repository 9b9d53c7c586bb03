/*
 * Pairs a compatibility kind with the current and the required app version strings.
 */
package com.ai.assistance.operit.ui.features.packages.market

data class MarketAppVersionCompatibility(
    val kind: MarketAppVersionCompatibilityKind,
    val currentVersion: String,
    val requiredVersion: String
)
