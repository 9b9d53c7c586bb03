/*
 * Maps each Preferences snapshot sent to this collector onto the custom system prompt template and
 * forwards that String downstream.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/** 自定义系统提示词模板Collector */
class SystemPromptTemplateCollector<T>(private val collector: FlowCollector<String>) :
        FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not a Preferences makes this cast throw.
        val preferences = value as Preferences
        val storedValue =
            preferences[ApiPreferences.CUSTOM_SYSTEM_PROMPT_TEMPLATE]
        // An unset key yields an empty string, so downstream never receives null.
        val defaultValue = ""
        val result = storedValue ?: defaultValue
        collector.emit(result)
    }
}
