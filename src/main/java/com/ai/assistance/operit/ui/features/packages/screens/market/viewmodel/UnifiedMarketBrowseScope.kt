/*
 * Describes which public entries a market browse page lists: a list scope kind plus the type and
 * category filters that kind needs. The companion factories build each combination and set only
 * the fields that match the kind, leaving the others empty.
 */
package com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel

/**
 * Public list/search source for a shared market browse page.
 */
internal data class UnifiedMarketBrowseScope(
    val kind: UnifiedMarketListScope,
    val categoryId: String = "",
    val type: String = "",
) {
    companion object {
        val All = UnifiedMarketBrowseScope(UnifiedMarketListScope.ALL)
        fun type(type: String) = UnifiedMarketBrowseScope(UnifiedMarketListScope.TYPE, type = type)
        fun category(categoryId: String) = UnifiedMarketBrowseScope(
            UnifiedMarketListScope.CATEGORY,
            categoryId = categoryId,
        )
        fun typeCategory(type: String, categoryId: String) = UnifiedMarketBrowseScope(
            UnifiedMarketListScope.TYPE_CATEGORY,
            categoryId = categoryId,
            type = type,
        )
    }
}
