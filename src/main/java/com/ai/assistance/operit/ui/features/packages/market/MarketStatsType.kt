package com.ai.assistance.operit.ui.features.packages.market

/** Kinds of market entries; [wireValue] is the type name the market backend uses. */
enum class MarketStatsType(val wireValue: String) {
    SCRIPT("script"),
    PACKAGE("package"),
    SKILL("skill"),
    MCP("mcp");

    companion object {
        fun fromWireValue(value: String): MarketStatsType? = entries.firstOrNull { it.wireValue == value }
    }
}
