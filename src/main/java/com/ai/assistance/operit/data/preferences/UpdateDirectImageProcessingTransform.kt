/*
 * Toggles only the direct image processing switch on a model config, returning a copy with that
 * single field replaced.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ModelConfigData

/** 直接图像处理开关 */
class UpdateDirectImageProcessingTransform(private val enableDirectImageProcessing: Boolean) :
        (ModelConfigData) -> ModelConfigData {
    override fun invoke(config: ModelConfigData): ModelConfigData {
        return config.copy(enableDirectImageProcessing = enableDirectImageProcessing)
    }
}
