/*
 * Names the four ways a browse page narrows its source: everything, one type, one category, or one
 * type and one category together.
 */
package com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel

/**
 * Page-level source scope.
 */
internal enum class UnifiedMarketListScope {
    ALL,
    TYPE,
    CATEGORY,
    TYPE_CATEGORY,
}
