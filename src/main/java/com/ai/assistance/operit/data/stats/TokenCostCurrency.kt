/*
 * Converts amounts between pricing currencies with a caller-supplied USD-to-CNY rate.
 */
package com.ai.assistance.operit.data.stats

import com.ai.assistance.operit.data.collects.PricingCurrency

object TokenCostCurrency {
    const val DEFAULT_USD_TO_CNY_RATE = 7.0

    fun convertTo(
        amount: Double,
        source: PricingCurrency,
        target: PricingCurrency,
        usdToCnyRate: Double
    ): Double = when {
        source == target -> amount
        // Any other mismatch divides by the rate; for example, 14 at rate 7 gives 2.
        source == PricingCurrency.USD -> amount * usdToCnyRate
        else -> amount / usdToCnyRate
    }
}
