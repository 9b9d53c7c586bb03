/*
 * Records the billing mode for one provider-model string under a key built from that string.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit

import com.ai.assistance.operit.data.model.BillingMode

internal suspend fun ApiPreferences.setBillingModeForProviderModel(providerModel: String, mode: BillingMode) {
    // The enum is kept as its name string, so renaming a BillingMode constant changes what is
    // stored.
    context.dataStore.edit { preferences -> preferences[ApiPreferences.getBillingModeKey(providerModel)] = mode.name }
}
