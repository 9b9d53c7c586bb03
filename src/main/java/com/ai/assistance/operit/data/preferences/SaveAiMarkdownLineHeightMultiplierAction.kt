/*
 * Stores the given multiplier under AI_MARKDOWN_LINE_HEIGHT_MULTIPLIER and replaces any earlier
 * value; the float is not range-checked here.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SaveAiMarkdownLineHeightMultiplierAction(
    private val value: Float,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferencesManager.AI_MARKDOWN_LINE_HEIGHT_MULTIPLIER] = value
    }
}
