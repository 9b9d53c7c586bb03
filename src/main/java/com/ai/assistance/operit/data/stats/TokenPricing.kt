package com.ai.assistance.operit.data.stats

import com.ai.assistance.operit.data.collects.PricingCurrency
import com.ai.assistance.operit.data.model.BillingMode

enum class PricingSource { USER, BUILT_IN }

/** The price used for one provider-model after user settings and the built-in table. */
data class ResolvedTokenPricing(
    val billingMode: BillingMode,
    val currency: PricingCurrency,
    val inputPricePerMillion: Double,
    val cachedInputPricePerMillion: Double,
    val cacheWritePricePerMillion: Double,
    val outputPricePerMillion: Double,
    val pricePerRequest: Double,
    val source: PricingSource
)

/** User price settings; null fields fall back to the next level. */
data class ModelPriceSettings(
    val billingMode: BillingMode? = null,
    val currency: PricingCurrency? = null,
    val inputPricePerMillion: Double? = null,
    val cachedInputPricePerMillion: Double? = null,
    val cacheWritePricePerMillion: Double? = null,
    val outputPricePerMillion: Double? = null,
    val pricePerRequest: Double? = null
) {
    fun hasAnyUserSetting(): Boolean =
        listOf(billingMode, currency, inputPricePerMillion, cachedInputPricePerMillion,
            cacheWritePricePerMillion, outputPricePerMillion, pricePerRequest).any { it != null }
}

/** Cost in [currency]; [missing] requests could not be priced; [breakdown] by source currency. */
data class TokenStatsCostSummary(
    val currency: PricingCurrency,
    val amount: Double,
    val missing: Long,
    val requests: Long,
    val usdToCnyRate: Double,
    val breakdown: Map<PricingCurrency, Double>
)

/** Token totals of a time span. */
data class TokenStatsTotals(
    val inputTokens: Long = 0L,
    val cachedInputTokens: Long = 0L,
    val outputTokens: Long = 0L,
    val requests: Long = 0L
) {
    val totalTokens: Long get() = inputTokens + outputTokens
}

/** Token totals of one model in a time span. */
data class TokenStatsModelBucket(
    val modelKey: String,
    val totals: TokenStatsTotals
)
