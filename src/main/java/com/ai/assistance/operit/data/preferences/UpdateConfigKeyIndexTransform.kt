/*
 * Returns a copy of a model config with only keyIndex replaced. The index is stored as given, with
 * no range check against the key pool.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ModelConfigData

/** 更新当前API Key索引的transform */
class UpdateConfigKeyIndexTransform(
        private val keyIndex: Int
) : (ModelConfigData) -> ModelConfigData {
    override fun invoke(config: ModelConfigData): ModelConfigData {
        return config.copy(keyIndex = keyIndex)
    }
}
