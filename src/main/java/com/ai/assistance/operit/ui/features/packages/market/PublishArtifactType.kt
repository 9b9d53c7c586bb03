package com.ai.assistance.operit.ui.features.packages.market

/**
 * Kinds of local files the market's artifact page publishes: a single package script, or a
 * plugin container (.toolpkg). Declaration order is the order the publish list shows them in.
 */
enum class PublishArtifactType(val marketType: MarketStatsType) {
    SCRIPT(MarketStatsType.SCRIPT),
    PACKAGE(MarketStatsType.PACKAGE)
}
