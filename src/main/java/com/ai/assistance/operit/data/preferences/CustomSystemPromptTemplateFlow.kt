/*
 * Exposes the custom prompt template as a Flow<String> by collecting the upstream Preferences flow
 * through a CustomSystemPromptTemplateCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 自定义系统提示词模板的Flow */
class CustomSystemPromptTemplateFlow(private val upstream: Flow<Preferences>) :
        Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call subscribes to upstream anew, and nothing here filters out repeated
        // values.
        upstream.collect(CustomSystemPromptTemplateCollector(collector))
    }
}
