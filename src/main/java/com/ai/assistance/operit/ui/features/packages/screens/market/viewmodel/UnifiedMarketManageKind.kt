/*
 * Maps each manage page to the set of market type wire values it covers; ARTIFACT spans both
 * scripts and packages, and each other kind covers one type.
 */
package com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel

import com.ai.assistance.operit.ui.features.packages.market.MarketStatsType

/** User-facing manage page and type association. */
enum class UnifiedMarketManageKind(val types: Set<String>) {
    SCRIPT(setOf(MarketStatsType.SCRIPT.wireValue)),
    PACKAGE(setOf(MarketStatsType.PACKAGE.wireValue)),
    ARTIFACT(setOf(MarketStatsType.SCRIPT.wireValue, MarketStatsType.PACKAGE.wireValue)),
    SKILL(setOf(MarketStatsType.SKILL.wireValue)),
    MCP(setOf(MarketStatsType.MCP.wireValue))
}
