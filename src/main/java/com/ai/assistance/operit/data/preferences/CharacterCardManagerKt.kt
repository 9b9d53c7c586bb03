/*
 * Declares the character-card preferences DataStore, named "character_cards" at schema version 1,
 * whose migration is built from the application context.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

internal val Context.characterCardDataStore: DataStore<Preferences> by versionedPreferencesDataStore(
    "character_cards",
    1
) { appContext -> CharacterCardSchemaMigration(appContext) }
