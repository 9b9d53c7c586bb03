/*
 * Lets callers pass a currency to a plain function value, which forwards it to setTargetCurrency
 * on the view model.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.collects.PricingCurrency

internal class SetTargetCurrencyAction(private val viewModel: TokenUsageStatisticsViewModel) : (PricingCurrency) -> Unit {
    override fun invoke(currency: PricingCurrency) {
        viewModel.setTargetCurrency(currency)
    }
}
