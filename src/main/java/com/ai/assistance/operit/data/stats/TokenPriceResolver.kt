/*
 * Merges optional user price settings over the built-in pricing for a provider model, field by
 * field, with any user value set taking precedence. With null settings every field comes from the
 * built-in pricing. The result is marked as user-sourced only when the settings report any user
 * value set.
 */
package com.ai.assistance.operit.data.stats

import com.ai.assistance.operit.data.collects.DefaultModelPricingCollect

object TokenPriceResolver {
    fun resolve(
        providerModel: String,
        user: ModelPriceSettings?
    ): ResolvedTokenPricing {
        val defaults = DefaultModelPricingCollect.getDefaultPricing(providerModel)
        val billingMode = user?.billingMode ?: defaults.billingMode
        val currency = user?.currency ?: defaults.currency
        val input = user?.inputPricePerMillion ?: defaults.inputPricePerMillion
        // Cached input falls back to the user's plain input price before the built-in cached
        // price.
        val cachedInput = user?.cachedInputPricePerMillion ?: user?.inputPricePerMillion ?: defaults.cachedInputPricePerMillion
        // Cache-write price falls back to the user's input price, then to the built-in input
        // price.
        val cacheWrite = user?.cacheWritePricePerMillion ?: user?.inputPricePerMillion ?: defaults.inputPricePerMillion
        val output = user?.outputPricePerMillion ?: defaults.outputPricePerMillion
        val request = user?.pricePerRequest ?: defaults.pricePerRequest
        return ResolvedTokenPricing(
            billingMode = billingMode,
            currency = currency,
            inputPricePerMillion = input,
            cachedInputPricePerMillion = cachedInput,
            cacheWritePricePerMillion = cacheWrite,
            outputPricePerMillion = output,
            pricePerRequest = request,
            source = if (user?.hasAnyUserSetting() == true) PricingSource.USER else PricingSource.BUILT_IN
        )
    }
}
