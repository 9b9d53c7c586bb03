/*
 * Maps each Preferences snapshot to the stored custom system prompt template and forwards it to
 * the wrapped downstream collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** 读取自定义系统提示词模板并发往下游，缺省为空字符串 */
class CustomSystemPromptTemplateCollector(private val downstream: FlowCollector<String>) :
        FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields "", so downstream receives a non-null string even before any
        // template is saved.
        downstream.emit(value[ApiPreferences.CUSTOM_SYSTEM_PROMPT_TEMPLATE] ?: "")
    }
}
