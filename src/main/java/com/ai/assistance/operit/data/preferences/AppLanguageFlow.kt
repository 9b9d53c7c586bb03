/*
 * Maps each Preferences snapshot to the saved app language code, emitting "system" whenever no
 * language is stored.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun appLanguageFlow(source: Flow<Preferences>): Flow<String> =
    source.map { prefs -> prefs[UserPreferencesManager.APP_LANGUAGE] ?: "system" }
