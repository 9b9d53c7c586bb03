/*
 * Names two incompatibility outcomes: the app version is below a minimum or above a maximum.
 */
package com.ai.assistance.operit.ui.features.packages.market

enum class MarketAppVersionCompatibilityKind {
    BELOW_MINIMUM,
    ABOVE_MAXIMUM
}
