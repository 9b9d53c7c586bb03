/*
 * Returns a copy of a model config with only the Google search switch changed and all other fields
 * kept.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ModelConfigData

/** Google 搜索开关 */
class UpdateGoogleSearchTransform(private val enableGoogleSearch: Boolean) :
        (ModelConfigData) -> ModelConfigData {
    override fun invoke(config: ModelConfigData): ModelConfigData {
        return config.copy(enableGoogleSearch = enableGoogleSearch)
    }
}
