/*
 * Checks how a model price is resolved (built-in table or user settings) and turned into a cost
 * for one aggregated usage row, and how legacy rows treat cache-write tokens.
 * `TokenPriceResolver.resolve` yields a pricing with its source, and
 * `TokenCostCalculator.currentCost` applies it to the row in a target currency at a given exchange
 * rate, returning an amount and a count of missing requests.
 */
package com.ai.assistance.operit.data.stats

import com.ai.assistance.operit.data.collects.PricingCurrency
import com.ai.assistance.operit.data.dao.TokenUsageModelAggregateRow
import com.ai.assistance.operit.data.model.BillingMode
import org.junit.Assert.assertEquals
import org.junit.Test

class TokenCostTest {
    /**
     * Shared row: 10 requests with 2M input and 1M output tokens. Some `*Known` counts are below
     * 10, so the calculator's missing-request count has something to report.
     */
    private val row = TokenUsageModelAggregateRow(
        providerModel = "OPENAI:gpt-4.1", provider = "OPENAI", configId = "c", requests = 10,
        totalInputTokens = 2_000_000, totalInputKnown = 10, uncachedInputTokens = 2_000_000, uncachedInputKnown = 8,
        outputTokens = 1_000_000, outputKnown = 9
    )

    // Built-in price table, then cost converted to CNY.
    @Test
    fun builtInPriceGivesCostInTargetCurrency() {
        val pricing = TokenPriceResolver.resolve("OPENAI:gpt-4.1", null)
        assertEquals(PricingSource.BUILT_IN, pricing.source)
        assertEquals(1.2, pricing.inputPricePerMillion, 1e-9)
        // The rate 7.0 converts the USD result into CNY, so the expected amount is the USD total
        // times 7.0.
        val cost = TokenCostCalculator.currentCost(row, pricing, PricingCurrency.CNY, 7.0)
        // 2M input at 1.2 + 1M output at 4.8 = 7.2 USD
        assertEquals(7.2 * 7.0, cost.amount, 1e-9)
        // One of the 10 requests is expected to lack the usage data needed for pricing.
        assertEquals(1L, cost.missing)
    }

    @Test
    fun configSettingOverridesProviderFieldByFieldAndCountBillingPricesRequests() {
        // The provider-model entry sets the currency (CNY) and a per-request price of 0.5. The
        // config entry, keyed by model and config id, sets only the billing mode. `settingFor`
        // must combine the two field by field for COUNT billing to find the 0.5 price.
        val snapshot = TokenPriceSettingsSnapshot(
            providerModels = mapOf("X:m" to ModelPriceSettings(currency = PricingCurrency.CNY, pricePerRequest = 0.5)),
            configs = mapOf(tokenPriceConfigKey("X:m", "c") to ModelPriceSettings(billingMode = BillingMode.COUNT))
        )
        val pricing = TokenPriceResolver.resolve("X:m", snapshot.settingFor("X:m", "c"))
        assertEquals(PricingSource.USER, pricing.source)
        // Here the rate is 5.0, converting the CNY price into USD.
        val cost = TokenCostCalculator.currentCost(row, pricing, PricingCurrency.USD, 5.0)
        // COUNT billing charges per request: 10 × 0.5 = 5 CNY, and 5 / 5.0 = 1 USD. Token counts
        // play no part, so no request is missing.
        assertEquals(0.5 * 10 / 5.0, cost.amount, 1e-9)
        assertEquals(0L, cost.missing)
        // An unknown model with no user price: every request is missing.
        assertEquals(10L, TokenCostCalculator.currentCost(row, TokenPriceResolver.resolve("X:unknown", null), PricingCurrency.USD, 7.0).missing)
    }

    @Test
    fun legacyRowsDropUnreportedCacheWritesExceptForAnthropic() {
        // An empty configId marks this copy as a legacy row, with 500 cache-write tokens reported
        // by only 3 of its 10 requests.
        val legacy = row.copy(configId = "", cacheWriteTokens = 500, cacheWriteKnown = 3)
        assertEquals(0L, normalizeLegacyCacheWriteUsage(legacy).cacheWriteTokens)
        // The same row under provider "ANTHROPIC" keeps its 500 cache-write tokens.
        assertEquals(500L, normalizeLegacyCacheWriteUsage(legacy.copy(provider = "ANTHROPIC")).cacheWriteTokens)
    }
}
