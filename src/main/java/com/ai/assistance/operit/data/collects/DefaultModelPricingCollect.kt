package com.ai.assistance.operit.data.collects

import com.ai.assistance.operit.data.model.BillingMode

enum class PricingCurrency { USD, CNY }

/** Built-in price of one provider-model (prices per million tokens, or per request). */
data class DefaultModelPricing(
    val billingMode: BillingMode,
    val currency: PricingCurrency,
    val inputPricePerMillion: Double,
    val cachedInputPricePerMillion: Double,
    val outputPricePerMillion: Double,
    val pricePerRequest: Double
)

/** The built-in price table ([ScrapedModelPricingRowsCollect]), looked up by "PROVIDER:model". */
object DefaultModelPricingCollect {
    private val UNKNOWN = DefaultModelPricing(BillingMode.TOKEN, PricingCurrency.USD, 0.0, 0.0, 0.0, 0.0)

    private val table: Map<String, DefaultModelPricing> by lazy {
        ScrapedModelPricingRowsCollect.rows.lineSequence().mapNotNull { line ->
            val parts = line.split('|').map { it.trim() }
            if (parts.size != 7) return@mapNotNull null
            val mode = runCatching { BillingMode.valueOf(parts[2]) }.getOrNull() ?: return@mapNotNull null
            val currency = runCatching { PricingCurrency.valueOf(parts[6]) }.getOrNull() ?: return@mapNotNull null
            val input = parts[3].toDoubleOrNull() ?: 0.0
            key(parts[0], parts[1]) to DefaultModelPricing(
                mode, currency, input, input, parts[4].toDoubleOrNull() ?: 0.0, parts[5].toDoubleOrNull() ?: 0.0
            )
        }.toMap()
    }

    private fun key(provider: String, model: String) = provider.uppercase() + "|" + model.lowercase()

    /**
     * Price of "PROVIDER:model"; a model the provider does not list falls back to the same model
     * of another provider, an unknown model costs nothing.
     */
    fun getDefaultPricing(providerModel: String): DefaultModelPricing {
        val provider = providerModel.substringBefore(':', "").trim()
        val model = providerModel.substringAfter(':').trim()
        table[key(provider, model)]?.let { return it }
        val suffix = "|" + model.lowercase()
        return table.entries.firstOrNull { it.key.endsWith(suffix) }?.value ?: UNKNOWN
    }
}
