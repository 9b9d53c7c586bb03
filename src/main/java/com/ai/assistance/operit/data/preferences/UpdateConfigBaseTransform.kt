/*
 * Renames a model config by returning a copy with only its name replaced and every other field
 * kept.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ModelConfigData

class UpdateConfigBaseTransform(
    private val name: String
) : (ModelConfigData) -> ModelConfigData {
    override fun invoke(config: ModelConfigData): ModelConfigData =
        config.copy(
            name = name
        )
}
