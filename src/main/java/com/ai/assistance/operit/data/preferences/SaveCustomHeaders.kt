/*
 * Stores the custom headers JSON string exactly as given; it is not parsed or checked here.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

@Suppress("unused")
internal suspend fun ApiPreferences.saveCustomHeaders(preferences: MutablePreferences, headersJson: String) {
    preferences[ApiPreferences.CUSTOM_HEADERS] = headersJson
}
