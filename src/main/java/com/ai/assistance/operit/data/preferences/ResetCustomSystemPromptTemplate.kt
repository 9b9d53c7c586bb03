/*
 * Resets the custom system prompt template by storing an empty string rather than removing the
 * key.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.resetCustomSystemPromptTemplate() {
    set(ApiPreferences.CUSTOM_SYSTEM_PROMPT_TEMPLATE, "")
}
