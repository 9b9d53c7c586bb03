/*
 * Prices one aggregated usage row against resolved pricing and converts the cost into a target
 * currency. Count billing multiplies a per-request price by the request count. Token billing
 * prices each token category per million tokens and also tracks how many requests could not be
 * priced. The summary keeps the unconverted amount keyed by its source currency.
 */
package com.ai.assistance.operit.data.stats

import com.ai.assistance.operit.data.collects.PricingCurrency
import com.ai.assistance.operit.data.dao.TokenUsageModelAggregateRow
import com.ai.assistance.operit.data.model.BillingMode

object TokenCostCalculator {
    fun currentCost(
        row: TokenUsageModelAggregateRow,
        pricing: ResolvedTokenPricing,
        targetCurrency: PricingCurrency,
        usdToCnyRate: Double
    ): TokenStatsCostSummary {
        val costed: Double
        val missing: Long
        if (pricing.billingMode == BillingMode.COUNT) {
            costed = pricing.pricePerRequest * row.requests
            // With a zero or negative per-request price, every request counts as unpriced.
            missing = if (pricing.pricePerRequest > 0.0) 0L else row.requests
        } else {
            var amount = 0.0
            var unknownItems = 0L
            // Prices are per million tokens; requests without a known count for a priced item are uncosted
            fun add(tokens: Long, known: Long, pricePerMillion: Double) {
                if (pricePerMillion > 0.0) {
                    amount += tokens * pricePerMillion / 1_000_000.0
                    // The largest shortfall across priced items is kept. For example, 10 requests
                    // with input known on 7 and output known on 9 give 3. Unpriced items never add
                    // to it.
                    unknownItems = maxOf(unknownItems, row.requests - known)
                }
            }

            // When all three input prices match, total input is priced once instead of being split
            // into uncached, cached and cache-write parts.
            val sameInputPrice = pricing.inputPricePerMillion == pricing.cachedInputPricePerMillion &&
                pricing.inputPricePerMillion == pricing.cacheWritePricePerMillion
            if (sameInputPrice) {
                add(row.totalInputTokens, row.totalInputKnown, pricing.inputPricePerMillion)
            } else {
                add(row.uncachedInputTokens, row.uncachedInputKnown, pricing.inputPricePerMillion)
                add(row.cachedInputTokens, row.cachedInputKnown, pricing.cachedInputPricePerMillion)
                add(row.cacheWriteTokens, row.cacheWriteKnown, pricing.cacheWritePricePerMillion)
            }
            add(row.outputTokens, row.outputKnown, pricing.outputPricePerMillion)
            costed = amount
            // If no token price is positive, every request counts as unpriced, since nothing could
            // be added.
            missing = if (
                pricing.inputPricePerMillion <= 0.0 &&
                pricing.cachedInputPricePerMillion <= 0.0 &&
                pricing.cacheWritePricePerMillion <= 0.0 &&
                pricing.outputPricePerMillion <= 0.0
            ) row.requests else unknownItems
        }
        val converted = TokenCostCurrency.convertTo(
            costed,
            pricing.currency,
            targetCurrency,
            usdToCnyRate
        )
        // The per-currency map holds the unconverted amount and is empty when nothing was priced.
        return TokenStatsCostSummary(
            targetCurrency,
            converted,
            missing,
            row.requests,
            usdToCnyRate,
            if (costed > 0.0) mapOf(pricing.currency to costed) else emptyMap()
        )
    }

    /**
     * Only a positive right value is checked. For example, Long.MAX_VALUE - 1 plus 5 gives
     * Long.MAX_VALUE.
     */
    fun saturatedAdd(left: Long, right: Long): Long =
        if (right > 0 && left > Long.MAX_VALUE - right) Long.MAX_VALUE else left + right
}
