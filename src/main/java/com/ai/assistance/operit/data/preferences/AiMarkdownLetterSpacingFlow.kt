/*
 * Maps each Preferences snapshot from the source flow to the stored AI Markdown letter spacing,
 * emitting 0f when unset.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun aiMarkdownLetterSpacingFlow(source: Flow<Preferences>): Flow<Float> =
    source.map { preferences ->
        preferences[UserPreferencesManager.AI_MARKDOWN_LETTER_SPACING] ?: 0f
    }
