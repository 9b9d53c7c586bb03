/*
 * Pairs a numeric cost amount with the PricingCurrency it is expressed in.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.collects.PricingCurrency

data class ModelCost(val amount: Double, val currency: PricingCurrency)
