/*
 * Stores the cached input price for one provider-model under its own key.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit

internal suspend fun ApiPreferences.setModelCachedInputPrice(providerModel: String, price: Double) {
    // The Double is narrowed to Float, so digits beyond about seven significant places are lost.
    context.dataStore.edit { preferences ->
        preferences[ApiPreferences.getModelCachedInputPriceKey(providerModel)] = price.toFloat()
    }
}
