/*
 * Stores the given template under the custom system prompt template key when invoked on mutable
 * preferences, replacing any earlier value.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SaveCustomSystemPromptTemplate(private val template: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
            preferences[ApiPreferences.CUSTOM_SYSTEM_PROMPT_TEMPLATE] = template
        }
}
