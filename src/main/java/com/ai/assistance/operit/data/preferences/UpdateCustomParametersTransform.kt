/*
 * Stores a custom parameters JSON string on a model config and derives the enable switch from that
 * text.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ModelConfigData

/** 更新自定义参数的transform */
class UpdateCustomParametersTransform(private val parametersJson: String) :
        (ModelConfigData) -> ModelConfigData {
    override fun invoke(config: ModelConfigData): ModelConfigData {
        // Blank text or exactly "[]" turns the switch off. For example, "  " gives false and
        // "[{}]" gives true.
        return config.copy(
                enableCustomParameters = parametersJson.isNotBlank() && parametersJson != "[]",
                customParameters = parametersJson
        )
    }
}
