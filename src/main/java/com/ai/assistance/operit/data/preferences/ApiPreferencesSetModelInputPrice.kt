/*
 * Saves a model's input price under a per-provider-model key, converting the Double to Float
 * first.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit

internal suspend fun ApiPreferences.setModelInputPrice(providerModel: String, price: Double) {
    // Float storage means 0.1 reads back as about 0.10000000149 once widened to Double.
    context.dataStore.edit { preferences -> preferences[ApiPreferences.getModelInputPriceKey(providerModel)] = price.toFloat() }
}
