/*
 * Derives a flow of the custom system prompt template from a Preferences flow, emitting one String
 * for each upstream snapshot.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/** 自定义系统提示词模板Flow */
class SystemPromptTemplateFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect { preferences ->
            val value =
                    preferences[ApiPreferences.CUSTOM_SYSTEM_PROMPT_TEMPLATE]
                            ?: ""
            // Emits an empty string when the key is unset, and repeats unchanged values rather
            // than skipping them.
            collector.emit(value)
        }
    }
}
