/*
 * Stores a per-request price for one provider-model under its own key.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit

internal suspend fun ApiPreferences.setPricePerRequestForProviderModel(providerModel: String, price: Double) {
    // Stored as Float, so a price like 0.1 comes back as a slightly different Double.
    context.dataStore.edit { preferences ->
        preferences[ApiPreferences.getPricePerRequestKey(providerModel)] = price.toFloat()
    }
}
