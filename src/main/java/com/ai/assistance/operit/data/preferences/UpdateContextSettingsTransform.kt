/*
 * Replaces a model config's context length, maximum context length and max-context switch together
 * in one copy.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ModelConfigData

/** 更新上下文设置的transform */
class UpdateContextSettingsTransform(
        private val contextLength: Float,
        private val maxContextLength: Float,
        private val enableMaxContextMode: Boolean
) : (ModelConfigData) -> ModelConfigData {
    /**
     * The values are stored as given, and nothing here checks that contextLength stays at or below
     * maxContextLength.
     */
    override fun invoke(config: ModelConfigData): ModelConfigData {
        return config.copy(
                contextLength = contextLength,
                maxContextLength = maxContextLength,
                enableMaxContextMode = enableMaxContextMode
        )
    }
}
